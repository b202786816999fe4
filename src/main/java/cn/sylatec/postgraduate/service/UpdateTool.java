/*
 * Drives the question-bank data update. checkUpdate or checkUpdateManually runs an UpdateCheckTask
 * whose count reaches checkCallback; that callback asks the user and, on acceptance, builds the
 * progress dialog and starts a worker thread. The worker keeps calling requestDataUpdate, with
 * canRequestUpdate allowing one request at a time. Each result runs DataUpdateTask, which applies
 * the returned SQL script, reports the affected ids and counts the batch. Start, progress, end and
 * cancel reach progressHandler as message codes, and the counters and flags are plain fields
 * shared by these threads. The single instance takes the caller's context on every getInstance
 * call.
 */
package cn.sylatec.postgraduate.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.ErrorReportTask;
import cn.sylatec.postgraduate.api.UpdateCheckTask;
import cn.sylatec.postgraduate.api.model.Update;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseLoader;

public class UpdateTool {
    // ~ Static fields/initializers
    // =============================================
    private static UpdateTool instance;

    // ~ Instance fields
    // =============================================
    private String TAG = "UpdateTool";
    private Context context;

    /**
     * updateCount is the batch count from the check, and updatedCount counts applied batches; the
     * worker loops while updatedCount is below updateCount.
     */
    private int updateCount = 0;
    private int totalDataCount = 0;
    private int updatedCount = 0;
    /**
     * Set by the worker and the start message, and cleared by the end and cancel messages;
     * clearing it also stops the worker loop and lets startProgressThread start a new worker.
     */
    private boolean isUpdating = false;

    private ProgressDialog progressDialog;
    /**
     * False from the moment a data request is sent until DataUpdateTask finishes or an empty
     * result comes back, so the one-second loop cannot stack requests.
     */
    private boolean canRequestUpdate = true;

    private boolean manualCheck = false;

    // ~ Constructors
    // ===========================================
    private UpdateTool(Context context) {
        this.context = context;
    }

    // ~ Methods
    // ================================================================

    public static UpdateTool getInstance(Context context) {
        // Not synchronized; each call replaces the context, so dialogs are built on the most
        // recent caller's context, which checkCallback casts to Activity for a manual check.
        if (instance == null) {
            instance = new UpdateTool(context);
        }
        instance.context = context;
        return instance;
    }

    public void checkUpdate() {
        try {

            // Once an update has been accepted, every automatic check runs. After a decline,
            // checks are skipped until seven days (604,800,000 ms, which fits in an int) have
            // passed since the decline was recorded.
            if (MyApplication.appConfigCache.isUpdateAccepted()) {
                new UpdateCheckTask(checkCallback, context, UpdateCheckTask.CHECK_TYPE,
                        MyApplication.appConfigCache.getCheckTimestamp()).execute();
            } else {
                if (System.currentTimeMillis() - MyApplication.appConfigCache.getLastUpdateTime() < 7 * 24 * 3600 * 1000) {
                    return;
                }
                new UpdateCheckTask(checkCallback, context, UpdateCheckTask.CHECK_TYPE,
                        MyApplication.appConfigCache.getCheckTimestamp()).execute();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 手动检查更新
     */
    public void checkUpdateManually(boolean manualCheck) {
        // The flag stays on the singleton, so later automatic checks also show the spinner and the
        // no-update toast until it is reset.
        this.manualCheck = manualCheck;
        try {
            new UpdateCheckTask(checkCallback, context, UpdateCheckTask.CHECK_TYPE,
                    MyApplication.appConfigCache.getCheckTimestamp()).execute();
        } catch (Exception e) {
        }
    }

    private void showProgressDialog() {

        progressDialog = new ProgressDialog(context);

        // Cancel sends code 255 from a fresh thread; the handler then clears isUpdating, and the
        // worker leaves its loop after the current sleep.
        progressDialog.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = 255;
                        progressHandler.sendMessage(m);
                    }
                }).start();

            }
        });

        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        // The bar's maximum is the batch count from the check, so each applied batch reported by
        // updatedCount moves it one step.
        if (updateCount > 0) {
            progressDialog.setTitle(String.format("还有%s条数据需要更新", updateCount));
        }
        progressDialog.setMax(updateCount);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the instance, and messages from worker threads touch the dialog there.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //开始更新
                case 15:
                    isUpdating = true;
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    break;

                //更新进度
                case 4095:
                    progressDialog.setTitle(String.format("还有%s条数据需要更新", updatedCount));
                    progressDialog.setProgress(updatedCount);
                    break;

                //更新结束
                case 65535:
                    isUpdating = false;
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    break;

                //取消更新
                case 255:
                    isUpdating = false;
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Passed to ErrorReportTask, whose result is not used.
     */
    private BaseLoader.Callback2 emptyCallback = new BaseLoader.Callback2() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Object result) {

        }
    };
    private BaseLoader.Callback2 checkCallback = new BaseLoader.Callback2() {

        @Override
        public void onStart() {
            // Only a manual check shows a spinner; onResult dismisses it and sets the field back
            // to null before showProgressDialog replaces it with the horizontal dialog.
            if (manualCheck && progressDialog == null) {
                progressDialog = AppUtils.showProgressDialog((Activity)context);
                progressDialog.show();
            }
        }

        @Override
        public void onResult(Object result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // For a count of 3, updateCount and totalDataCount become 3 and updatedCount is
                // reset to 0, so the worker keeps requesting until three batches are counted.
                Integer count = (Integer) result;

                updateCount = count;
                totalDataCount = updateCount;
                updatedCount = 0;

                if (updateCount > 0) {
                    try {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("题库完善了1批题目解析，是否更新？")
                                .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting stores the current time as the update
                                        // timestamp, and requestDataUpdate sends that timestamp
                                        // with every data request.
                                        MyApplication.appConfigCache.setUpdateAccepted(true);
                                        long currentTime = System.currentTimeMillis();
                                        MyApplication.appConfigCache.setUpdateTimestamp(String.valueOf(currentTime));
                                        showProgressDialog();
                                        startProgressThread();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.cancel),
                                        new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Recording the decline time is what makes
                                                // checkUpdate wait seven days before asking again.
                                                MyApplication.appConfigCache.setLastUpdateTime(System.currentTimeMillis());
                                                MyApplication.appConfigCache.setUpdateAccepted(false);

                                            }
                                        })
                                .show();
                    } catch (Exception e) {
                    }
                } else if (manualCheck){
                    AppUtils.showShortToast(context, "暂无更新");
                }
            }
        }
    };

    private BaseLoader.Callback2 dataCallback = new BaseLoader.Callback2() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Object result) {
            // update.num replaces totalDataCount, and the worker loop ends once it drops below 1.
            // The script runs on its own thread, so this callback returns at once, and
            // last_update_time also feeds the seven-day check.
            Update update = (Update) result;
            if (update != null) {
                MyApplication.appConfigCache.setLastUpdateTime(update.last_update_time);
                totalDataCount = update.num;
                Thread updateThread = new Thread(new DataUpdateTask(update.data));
                updateThread.start();
            } else {
                // 请求失败：结束更新
                isUpdating = false;
                // Clearing the guard lets the next loop turn send the request again.
                canRequestUpdate = true;
            }
        }
    };

    private void startProgressThread() {
        if (!isUpdating) {
            new Thread() {
                @Override
                public void run() {
                    // Looper.prepare gives this thread a looper before any request is created on
                    // it; after the end message, the thread stays in Looper.loop.
                    Looper.prepare();
                    isUpdating = true;

                    Message m = new Message();
                    m.what = 15;
                    progressHandler.sendMessage(m);

                    // The loop ends when the server reports no data left, when cancel clears
                    // isUpdating, or when every batch is counted; each turn sends at most one
                    // request and then sleeps one second.
                    while (totalDataCount > 0 && isUpdating && updateCount > updatedCount) {
                        requestDataUpdate();
                        try {
                            Thread.sleep(1 * 1000); // 1 sec
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Message m1 = new Message();
                    m1.what = 65535;
                    progressHandler.sendMessage(m1);
                    Looper.loop();
                }
            }.start();
        }
    }

    public void requestDataUpdate() {
        if (canRequestUpdate) {
            canRequestUpdate = false;
            try {
                new UpdateCheckTask(dataCallback, context, UpdateCheckTask.UPDATE_TYPE,
                        MyApplication.appConfigCache.getUpdateTimestamp()).execute();
            } catch (Exception e) {
            }
        }
    }

    class DataUpdateTask implements Runnable {

        private String dataString;

        public DataUpdateTask(String dataString) {
            this.dataString = dataString;
        }

        @Override
        public void run() {
            // A blank script is not counted as a batch, so the loop asks again; the progress
            // message and the guard reset below still run.
            if (AppUtils.isNotBlank(dataString)) {
                String ids = DatabaseManager.getInstance(context).executeSqlScript(dataString);
                try {
                    new ErrorReportTask(emptyCallback, context, ids).execute();
                } catch (ApiException ae) {
                }

                // When the server reports no remaining data, the end message goes out right away,
                // before this batch is counted.
                if (totalDataCount < 1) {
                    Message message = new Message();
                    message.what = 65535;
                    progressHandler.sendMessage(message);
                }

                updatedCount += 1;
            }

            Message m = new Message();
            m.what = 4095;
            progressHandler.sendMessage(m);

            canRequestUpdate = true;
        }
    }

}
