/*
 * Lazily created singleton around one FinalDb for Column rows. init opens the database and loads
 * the top-level columns into Constant.columns, which the grid pages read. If the table holds none,
 * it first seeds them from the XML config. Query methods build where clauses for FinalDb.
 */
package com.norvania.bstong.utils;

import android.content.Context;

import com.norvania.bstong.bean.Column;
import com.norvania.bstong.constants.Constant;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DBHelper {

    private static DBHelper mInstance;
    private FinalDb mFinalDb;

    private DBHelper() {
    }

    public synchronized static DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        // mFinalDb is set before getAllColumn runs, so the lazy init check there does not recurse.
        mFinalDb = FinalDb.create(context, Constant.DB_NAME, true);
        List<Column> list = this.getAllColumn(context);
        // An empty table means first run. The XML is parsed into the database and then read back.
        if (list == null || list.size() == 0) {
            ConfiglUtils.readConfigsAndCreatDB(context, mFinalDb);
            Constant.columns = this.getAllColumn(context);
        } else {
            Constant.columns = list;
        }
    }

    public List<Column> getAllColumn(Context context) {
        // Calling this before init triggers init first.
        if (mFinalDb == null) {
            init(context);
        }
        return mFinalDb.findAllByWhere(Column.class,
                "is_sub = 'false'");
    }

    public List<Column> findAppFormPackname(Context context, String packagename) {
        if (mFinalDb == null) {
            init(context);
        }
        return mFinalDb.findAllByWhere(Column.class,
                "package_name = '" + escapeSql(packagename) + "'");
    }

    /**
     * Needs init to have run, since mFinalDb is used directly. Digits and CJK characters search
     * name and details, and letters only search abbr in lower case. Any other keyword returns
     * null. Both patterns forbid quotes, so the keyword is concatenated unescaped.
     */
    public List<Column> findDbByKeyWord(String keyword) {
        String nameRegex = "^[0-9一-龥]+$";
        String abbrRegex = "^[a-zA-Z]+$";
        List<Column> list = null;
        if (keyword.matches(nameRegex)) {
            list = mFinalDb
                    .findAllByWhere(Column.class,
                            "name LIKE '%" + keyword + "%' or details LIKE '%"
                                    + keyword + "%' order by sid asc");
        } else if (keyword.matches(abbrRegex)) {
            list = mFinalDb.findAllByWhere(Column.class, "abbr LIKE '%"
                    + keyword.toLowerCase() + "%' order by sid asc");
        }
        return list;
    }

    /**
     * Needs init to have run.
     */
    public List<Column> findAllByWhere(String parents_id) {
        return mFinalDb.findAllByWhere(Column.class,
                "parents_id = '" + escapeSql(parents_id) + "'");
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
