/*
 * Posts a notification with a custom layout showing the app icon, a title, a message and the
 * current time. One shared instance keeps the context and notification id from its first creation.
 * Every showNotification call reuses that id, so a new notification replaces the previous one
 * instead of stacking. On Android O and later the notification goes through a news channel that is
 * registered before each post.
 */
package cn.sylatec.postgraduate.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.sylatec.postgraduate.R;

/**
 * 
 * 处理通知栏通知
 * 
 */
public class NotificationHelper {

	private static NotificationHelper instance;
	private Context context = null;
	int notificationId = 101;

	protected NotificationHelper(Context context, int notificationId) {
		this.context = context;
		this.notificationId = notificationId;
	}

	public static NotificationHelper getInstance(Context context,
			int notificationId) {
		// Only the first call creates the instance; later calls ignore the context and id they
		// pass.
		if (instance == null) {
			instance = new NotificationHelper(context, notificationId);
		}
		return instance;
	}

	/**
	 * 通知栏显示自定义通知
	 */
	public void showNotification(String title, String str, PendingIntent intent) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_custom_view);
		remoteViews.setImageViewResource(R.id.custom_icon,
				R.drawable.ic_launcher);
		remoteViews.setTextViewText(R.id.tv_custom_title, title);
		remoteViews.setTextViewText(R.id.tv_custom_content, str);
		remoteViews.setTextViewText(R.id.tv_custom_time,
				MiscUtils.formatNow("HH:mm:ss"));

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels are required from Android O on; creating the news channel again with the same
		// id does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("news", "资讯", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "news");
		notificationBuilder
				.setContent(remoteViews) // 通知栏的view
				.setContentIntent(intent) //通知点击事件
				.setTicker(str)   //提示出现时左上角显示内容
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setWhen(System.currentTimeMillis()) //通知创建时间
				.setAutoCancel(true)//用户点通知是否移除
				.setOngoing(false) //是否不可擦除通知
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.ic_launcher);// 设置通知小ICON
		
		Notification notification = notificationBuilder.build();
		// The custom view is also set directly on the built notification, in addition to the
		// builder's setContent.
		notification.contentView = remoteViews;

		manager.notify(notificationId, notification);
	}

}
