/*
 * Schedules reminder alarms through AlarmManager and holds a daily quiet window that can suppress
 * them. SendNormalNotice fires once after a delay from now. SendNotice fires at an absolute time
 * and carries a list of further entries; ParseStringSetNotice turns that list of
 * weekday,hour:minute entries into the next SendNotice call, three minutes ahead. AlarmReceiver
 * posts each alarm and hands the remaining entries back, so the list advances one alarm at a time.
 * Every path needs init first and shares the singleton's quiet-hour fields.
 */
package com.pelvero.jz3d.notice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class NoticeUtil {

    private static NoticeUtil sInstance = null;

    /**
     * Lazily created single instance, so the Context from init and the window from
     * SaveNotDisturbTime are seen by every caller, AlarmReceiver included.
     */
    public static NoticeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeUtil();
        }
        return sInstance;
    }

    // 免打扰时间段，默认 0:00 ~ 8:00
    int startHour = 0;
    int startMin = 0;
    int endHour = 8;
    int endMin = 0;


    private Context curAct = null;

    private NoticeUtil() {
    }

    /**
     * Whether time lies in [quietStart, quietEnd]; a window whose start is after its end spans
     * midnight.
     */
    private static boolean inQuietHours(Calendar time, Calendar quietStart, Calendar quietEnd) {
        long t = time.getTimeInMillis();
        if (quietStart.getTimeInMillis() <= quietEnd.getTimeInMillis()) {
            return t >= quietStart.getTimeInMillis() && t <= quietEnd.getTimeInMillis();
        }
        // Midnight-spanning case, e.g. 22:00–6:00 on one date: 23:00 passes t >= start, 5:00
        // passes t <= end, and 12:00 passes neither.
        return t >= quietStart.getTimeInMillis() || t <= quietEnd.getTimeInMillis();
    }

    /**
     * Must be called before any scheduling or clearing method, since they all use curAct as their
     * Context; AlarmReceiver calls it too, as its process may have started for the alarm alone.
     */
    public void init(Context context) {
        this.curAct = context;
    }

    /***
     * 存储免打扰时间
     * @param startTime 开始时间 时:分
     * @param endTime 结束时间 时:分
     */
    public void SaveNotDisturbTime(String startTime, String endTime){

        // 读取免打扰时间
        String[] arrStart = startTime.split(":");
        String[] arrEnd = endTime.split(":");

        // Expects "H:M"; a part without a colon throws ArrayIndexOutOfBoundsException and a
        // non-number throws NumberFormatException, possibly after startHour is already changed.
        // Nothing stores these values, so a fresh process is back to 0:00–8:00.
        startHour = Integer.valueOf(arrStart[0]);
        startMin = Integer.valueOf(arrStart[1]);
        endHour = Integer.valueOf(arrEnd[0]);
        endMin = Integer.valueOf(arrEnd[1]);

        System.out.println("免打扰时间： "+ String.valueOf(startHour) + ":" + String.valueOf(startMin) + "-" + String.valueOf(endHour) + ":" + String.valueOf(endMin));
    }


    public void SendNormalNotice(String title, String content, long dt, int noticeCode) {

        Log.e("SendNormalNotice", String.valueOf(dt));
        Calendar targetTime = Calendar.getInstance();
        // dt here is a delay from now, unlike SendNotice's absolute time; e.g. dt = 600000 at 7:55
        // gives 8:05, outside the default window, so the alarm is set.
        targetTime.setTimeInMillis(dt + System.currentTimeMillis());
        Calendar quietStart = Calendar.getInstance();
        // Bounds are built on the target's date, so a target tomorrow is checked against
        // tomorrow's window.
        quietStart.set(targetTime.get(Calendar.YEAR), targetTime.get(Calendar.MONTH), targetTime.get(Calendar.DAY_OF_MONTH), startHour, startMin, 0);
        Calendar quietEnd = Calendar.getInstance();
        quietEnd.set(targetTime.get(Calendar.YEAR), targetTime.get(Calendar.MONTH), targetTime.get(Calendar.DAY_OF_MONTH), endHour, endMin, 0);

        // Fires only when the target time is outside the window on that day (a window whose start
        // is after its end spans midnight); e.g. with 0:00-8:00, 8:00 exactly is skipped and 8:01 is scheduled.
        if(!inQuietHours(targetTime, quietStart, quietEnd)){
            // 在免打扰时间外
            Log.e("没有下一次的信息", "SendNormalNotice");

            Intent alarmIntent = new Intent(curAct, AlarmReceiver.class);
            alarmIntent.putExtra("title", title);
            alarmIntent.putExtra("content", content);
            alarmIntent.putExtra("noticeCode", noticeCode);
            // An empty nextInfo tells AlarmReceiver not to chain a further alarm.
            alarmIntent.putExtra("nextInfo", "");

            PendingIntent pendingIntent;
            // noticeCode is the request code; FLAG_CANCEL_CURRENT drops an earlier PendingIntent
            // for the same code, so its old extras are not reused.
            pendingIntent = PendingIntent.getBroadcast(curAct, noticeCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) curAct.getSystemService(Context.ALARM_SERVICE);

            // From M, setExactAndAllowWhileIdle also fires in Doze; KitKat to L need setExact for
            // exact timing, and older releases treat set as exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dt + System.currentTimeMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, dt + System.currentTimeMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, dt + System.currentTimeMillis(), pendingIntent);
            }
        }
    }

    /***
     *
     * @param title  提醒的标题
     * @param content 提醒的内容
     * @param dt  通知的时间
     * @param noticeCode 通知的id
     * @param nextString 拼接字符 周几,时:分|周几,时:分 . 用于解析下次的通知
     */
    public void SendNotice(String title, String content, long dt, int noticeCode, String nextString) {
        Log.e("发送通知啦===", nextString);
        // 检测是否是免打扰时间内，如是则进行其他处理
        Calendar current = Calendar.getInstance();
        // dt is the absolute epoch time in milliseconds at which the alarm should fire.
        current.setTimeInMillis(dt);

        Calendar quietStart = Calendar.getInstance();
        quietStart.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), startHour, startMin, 0);
        Calendar quietEnd = Calendar.getInstance();
        quietEnd.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), endHour, endMin, 0);


            // Inside the window nothing is set for dt; the remaining entries go to
            // ParseStringSetNotice, which picks the next one from the current time.
            if(inQuietHours(current, quietStart, quietEnd)){
                // 在免打扰时间内
                Log.e("1111222", "在免打扰时间内");
                // 判断后续还有没有数据需要 发送
                if(nextString != ""){
                    ParseStringSetNotice(nextString, title, content, noticeCode);
                }
            }else{
                // 在免打扰时间外
                Log.e("没有下一次的信息", "SendNotice");
                // 定时消息 使用 AlarmManager 。 执行时 发送广播，由 AlarmReceiver 通知到用户，同时可以打开app

                Intent alarmIntent = new Intent(curAct, AlarmReceiver.class);
                alarmIntent.putExtra("title", title);
                alarmIntent.putExtra("content", content);
                alarmIntent.putExtra("noticeCode", noticeCode);
                // Carrying the remaining entries lets AlarmReceiver schedule the next one once
                // this alarm fires.
                alarmIntent.putExtra("nextInfo", nextString);


                PendingIntent pendingIntent;
                pendingIntent = PendingIntent.getBroadcast(curAct, noticeCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager) curAct.getSystemService(Context.ALARM_SERVICE);

                alarmManager.set(AlarmManager.RTC_WAKEUP, dt, pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dt, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, dt, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, dt, pendingIntent);
                }
            }
    }

    public void ClearNotice(int code){

        Log.e("NoticeUtil== ", "取消啦" + String.valueOf(code));
        // Same target class and request code as when scheduling; PendingIntent matching ignores
        // extras, so they need not be repeated here.
        Intent alarmIntent = new Intent(curAct, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(curAct, code,alarmIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) curAct.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // 闹钟进行接触后，还需要删除相应的通知
        NotificationManager notificationManager = (NotificationManager) curAct.getSystemService(curAct.NOTIFICATION_SERVICE);
        // AlarmReceiver posts with noticeCode as the id, so this also removes a notification that
        // has already appeared.
        notificationManager.cancel(code);
    }

    // 解析 下次的通知，例如周三3:00和周五5:00   3,3:00|5,5:00
    public void ParseStringSetNotice(String nextRepeat, String title, String content, int code){
        // AlarmReceiver and SendNotice hand on the title built below; each entry adds its own time.
        title = title.replaceFirst("将在\\d+:\\d+（3分钟后）开启$", "");
        // Input such as "3,10:00|5,11:00": entries split on '|', each a weekday number, a comma
        // and hour:minute; a malformed entry throws from array indexing or Integer.valueOf.
        String[] arr = nextRepeat.split("\\|");
        long noticeMillis;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        int index = 0;

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so after subtracting one Sunday is 0 and
        // Wednesday is 3, the numbering the entries use.
        int nowWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);

        Log.e("今天周几阿 ", String.valueOf(nowWeek));
        Log.e("几点阿 ", String.valueOf(nowHour));
        Log.e("几分阿 ", String.valueOf(nowMinute));

        for (String str : arr) {
            index += 1;
            Log.e("index==", str);
            Log.e("序号==", String.valueOf(index));
            String[] subArr = str.split(",");

            int targetWeek = Integer.valueOf(subArr[0]);
            Log.e("targetweek====", String.valueOf(targetWeek));

            String[] time = subArr[1].split(":");
            int hour = Integer.valueOf(time[0]);
            int min = Integer.valueOf(time[1]);

            Calendar noticeTime = Calendar.getInstance();
            noticeTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hour, min, 0);
            // 提前3分钟通知 并且判断免打扰时间
            noticeTime.add(Calendar.MINUTE, -3);
            Calendar quietStart = Calendar.getInstance();
            // The quiet check uses today's window and the lead time still on today's date, before
            // any day offset is added below.
            quietStart.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), startHour, startMin, 0);
            Calendar quietEnd = Calendar.getInstance();
            quietEnd.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), endHour, endMin, 0);


                // An entry in quiet hours, for a weekday earlier than today, or for today but
                // already past is passed over; if none qualifies, nothing is scheduled.
                if(!inQuietHours(noticeTime, quietStart, quietEnd)){

                    if (nowWeek == targetWeek) {
                        //  在一天内
                        noticeMillis = noticeTime.getTimeInMillis();
                        Log.e("开始的时间=== ", String.valueOf(now.getTimeInMillis()));
                        Log.e("目标的时间=== ", String.valueOf(noticeMillis));
                        System.out.println(now.getTimeInMillis());
                        System.out.println(noticeMillis);
                        System.out.println(now.getTimeInMillis() < noticeMillis);
                        System.out.println(arr.length);
                        // Example: Wednesday 9:00 with "3,10:00|5,11:00" gives 9:57 today, later
                        // than now, so SendNotice fires at 9:57 with remainder "5,11:00"; the
                        // suffix reads 10:0, as min is not zero-padded.
                        if (now.getTimeInMillis() < noticeMillis) {
                            String nextStr = "";
                            // index already points past the chosen entry, so this joins every
                            // later entry with '|'; entries before it are not carried on.
                            while(index < arr.length){
                                String s = arr[index];
                                Log.e("要拼接的===", s);
                                if (nextStr != ""){
                                    nextStr = nextStr + "|" + s;
                                }else{
                                    nextStr = nextStr + s;
                                }
                                index += 1;
                            }
                            System.out.println(nextStr);
                            SendNotice(title+"将在"+hour+":"+min+ "（3分钟后）开启", content, noticeMillis, code, nextStr );
                            break;
                        }
                    } else if (nowWeek < targetWeek) {
                        //不在一天内
                        int diffDay = targetWeek - nowWeek;
                        // Adds whole days, e.g. Wednesday (3) to Friday (5) adds 2; there is no
                        // wrap into next week, since a smaller target weekday never reaches this
                        // branch.
                        noticeTime.add(Calendar.DAY_OF_MONTH, diffDay);
                        System.out.println(noticeTime.getTime());

                        String nextStr = "";
                        while(index < arr.length){
                            String s = arr[index];
                            Log.e("要拼接的2222===", s);
                            if (nextStr != ""){
                                nextStr = nextStr + "|" + s;
                            }else{
                                nextStr = nextStr + s;
                            }
                            index += 1;
                        }
                        SendNotice(title+"将在"+hour+":"+min+ "（3分钟后）开启", content, noticeTime.getTimeInMillis(), code, nextStr );
                        // Only the first qualifying entry is scheduled; the list continues from
                        // AlarmReceiver or from SendNotice's quiet-hours path.
                        break;
                    }
                }


        }
    }

}
