/*
 * Holds one shared constant, NOT_SET, whose value is -1.
 */
package com.norvania.library.util;

/**
 * 常量
 * 
 */
public class Constans {

    public static final int NOT_SET = -1;
}
