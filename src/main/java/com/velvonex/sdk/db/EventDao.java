/*
 * Records events in the local "event" table and reads back the ones not yet sent. A single
 * EventDao built from the application context owns one DBHelper. Each public method is
 * synchronized on that instance, opens the database, does its work and closes it before returning,
 * so one method's close never cuts off another method's query. In the usual flow, add writes a row
 * without setting is_send, prepareSendData picks rows of one type whose is_send is 0, and update
 * writes back the name and send state by id.
 */
package com.velvonex.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class EventDao {
    private DBHelper mDBHelper;
    private static EventDao mInstance;
    private EventDao(Context context) {
        mDBHelper = new DBHelper(context);
    }
    /**
     * Synchronized, so concurrent first calls share one instance and one DBHelper.
     */
    public static synchronized EventDao getInstance(Context context) {
        if (mInstance == null) {
            //避免内存泄露
            mInstance = new EventDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 添加一个事件到本地
     */
    public synchronized void add(EventBean event) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", event.getName());
        values.put("type", event.getType());
        values.put("uid", event.getUid());
        values.put("user_name", event.getUserName());
        // The stored time comes from TimeUtil at insert time, not from the bean, so any createTime
        // on the event is ignored.
        values.put("create_time", TimeUtil.unixTime());
        if(db.insert("event", null, values) == -1){
            Log.e("EventDao add data error");
        }
        Log.d("EventDao add data success");
        values.clear();
        db.close();
    }

    /**
     *  更新发送状态
     */
    public synchronized void update(EventBean event) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", event.getName());
        // Only name and is_send are written; type, uid, user_name and create_time keep their
        // stored values.
        values.put("is_send", event.getIsSend());
        //修改条件
        String whereClause = "id=?";
        //修改添加参数
        String[] whereArgs={event.getId()+""};
        // SQLiteDatabase.update returns the affected row count, so zero rows means a missing id.
        if(db.update("event", values, whereClause, whereArgs) <= 0){
            Log.e("EventDao add data error");
        }
        values.clear();
        db.close();
    }

    /**
     * 查询需要发送的数据
     */
    public synchronized List<EventBean> prepareSendData(int type) {
        List<EventBean> data = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getReadableDatabase();
            String[] columns=new String[]{"id","name", "is_send", "type","create_time", "user_name"};//返回字段
            // Filters on the given type and an is_send of 0, newest first; both arguments are
            // bound as strings, e.g. type 3 gives {"3","0"}.
            cursor = db.query("event", columns,"type=? and is_send=?", new String[] {type+"","0"},null,null,"create_time desc");//条件查询
            synchronized (cursor) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int isSend = cursor.getInt(2);
                    // The type comes from the argument, not column 3, which the filter already
                    // forces equal.
                    // create_time is read as a 32-bit int, so it fits Unix seconds only.
                    int createTime = cursor.getInt(4);
                    String userName = cursor.getString(5);
                    EventBean eventBean = new EventBean();
                    eventBean.setId(id);
                    eventBean.setName(name);
                    eventBean.setIsSend(isSend);
                    eventBean.setType(type);
                    eventBean.setCreateTime(createTime);
                    eventBean.setUserName(userName);
                    data.add(eventBean);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so the caller gets the rows read before it, or an empty
            // list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return data;
    }
}
