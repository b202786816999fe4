/*
 * Shows an alert saying the phone time is wrong and asking the user to enable network-provided
 * time. The positive button opens the system date settings; the negative button only closes the
 * dialog.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class TimeErrorDialog {
  public static void showTimeErrorDialog(final Context context) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle("手机时间错误");
    dialog.setMessage("请点击「设置」，启用「使用网络提供的时间」，再尝试登录。");
    dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        context.startActivity(intent);
      }
    });
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    AlertDialog alertDialog = dialog.create();
    // Touching outside does not close it; the user must press a button or back.
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }
}
