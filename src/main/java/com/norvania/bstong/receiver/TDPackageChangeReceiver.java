/*
 * Reports install and uninstall broadcasts as analytics events, but only for apps found in the
 * local database. The package name is cut from the intent data and looked up with DBHelper. The
 * first match's name is then sent through TDHelper.onEvent with an install or uninstall action
 * string.
 */
package com.norvania.bstong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvania.bstong.R;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.utils.DBHelper;
import com.norvania.bstong.utils.Logger;
import com.norvania.bstong.utils.TDHelper;

import java.util.List;

public class TDPackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       // Package broadcasts carry data of the form "package:<name>", so skipping the first 8
       // characters leaves the bare package name.
       String packageName= intent.getDataString().substring(8);
        Logger.d("asuka","TDPackageChangeReceiver !!! "+intent.getAction()+"   "+packageName);
       List<Column> list=  DBHelper.getInstance().findAppFormPackname(context,packageName);
       // Packages with no database match send no event, and any action other than added or removed
       // is ignored.
       if(list!=null&&list.size()>0)
       {
           if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
           {
               TDHelper.onEvent(context,context.getString(R.string.td_act_install),list.get(0).getName());
           }else  if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
           {
               TDHelper.onEvent(context,context.getString(R.string.td_act_uninstall),list.get(0).getName());
           }
       }
    }
}
