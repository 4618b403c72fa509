/*
 * Listens for payment events. Each event code from a web pay screen is turned into its name and
 * saved as a type 1 row, with the current uid and user name. A SEND_EVENT message instead collects
 * the unsent type 1 rows and uploads them in one "clicks" request. Both paths cast message.obj to
 * Context, so whoever sends a message must pass a Context there. Rows are marked as sent only from
 * the upload callback, so a failed upload leaves them for the next SEND_EVENT.
 */
package com.velvonex.sdk.event;

import android.content.Context;

import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.db.EventBean;
import com.velvonex.sdk.db.EventDao;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.utils.Log;

import java.util.List;

/**
 * 支付相关事件 (PayEvent.Code) 存入本地事件库 (type 1) , 收到 SEND_EVENT 时把未上传的 type 1 事件以 "clicks" 上传。
 * PayEvent 的 code 0..13 与 AccountEvent 的 code 重叠 , 而支付事件只由支付网页 (PayActivity / PaymentCenterActivity ,
 * 即 WebViewCallInterface) 发出 , 所以只记录它们发来的事件。
 */
public class PayEventObserver implements IObserver {

    /**
     * Used both to tag rows when saving and to pick which rows to upload, so the two paths stay in
     * step.
     */
    private static final int PAY_EVENT_TYPE = 1;

    @Override
    public void update(IObservable observable, EventMessage message) {
        if (message == null) {
            return;
        }
        // Checked before the sender filter, so a SEND_EVENT from any sender starts an upload.
        if (message.what == PayEvent.Code.SEND_EVENT) {
            sendEvent(message);
            return;
        }
        // Besides the sender filter, this makes obj non-null for saveEvent. saveEvent casts it to
        // Context, so the pay screens sending these events must themselves be Contexts.
        if (!(message.obj instanceof WebViewCallInterface)) {
            return;
        }
        // Each listed code maps to the PayEvent.Name of the same name. Any other code falls
        // through and is dropped without saving.
        switch (message.what) {
            case PayEvent.Code.RECHARGE_PV:
                saveEvent(message, PayEvent.Name.RECHARGE_PV);
                break;
            case PayEvent.Code.RECHARGE_PAYMENT_METHOD_DONE:
                saveEvent(message, PayEvent.Name.RECHARGE_PAYMENT_METHOD_DONE);
                break;
            case PayEvent.Code.RECHARGE_PAYMENT_AMOUNT_DONE:
                saveEvent(message, PayEvent.Name.RECHARGE_PAYMENT_AMOUNT_DONE);
                break;
            case PayEvent.Code.RECHARGE_PINCODE_DONE:
                saveEvent(message, PayEvent.Name.RECHARGE_PINCODE_DONE);
                break;
            case PayEvent.Code.RECHARGE_SERIAL_DONE:
                saveEvent(message, PayEvent.Name.RECHARGE_SERIAL_DONE);
                break;
            case PayEvent.Code.RECHARGE_SUBMIT_CLICK:
                saveEvent(message, PayEvent.Name.RECHARGE_SUBMIT_CLICK);
                break;
            case PayEvent.Code.RECHARGE_SUBMIT_SUCCESS:
                saveEvent(message, PayEvent.Name.RECHARGE_SUBMIT_SUCCESS);
                break;
            case PayEvent.Code.RECHARGE_FAILURE:
                saveEvent(message, PayEvent.Name.RECHARGE_FAILURE);
                break;
            case PayEvent.Code.RECORD_PV:
                saveEvent(message, PayEvent.Name.RECORD_PV);
                break;
            case PayEvent.Code.RECORD_REFRESH_DOWN:
                saveEvent(message, PayEvent.Name.RECORD_REFRESH_DOWN);
                break;
            case PayEvent.Code.RECORD_REFRESH_UP:
                saveEvent(message, PayEvent.Name.RECORD_REFRESH_UP);
                break;
            case PayEvent.Code.ORDER_STATUS:
                saveEvent(message, PayEvent.Name.ORDER_STATUS);
                break;
            case PayEvent.Code.MEMBER_DELETE:
                saveEvent(message, PayEvent.Name.MEMBER_DELETE);
                break;
            case PayEvent.Code.CHANGE_PV:
                saveEvent(message, PayEvent.Name.CHANGE_PV);
                break;
        }
    }

    private void saveEvent(EventMessage message, String eventName) {
        Log.d("PayEventObserver", "saveEvent eventName = " + eventName);
        Context context = (Context) message.obj;
        Account account = AccountManager.newInstance().getAccount();
        User user = AccountManager.newInstance().getUser();
        // With no logged-in account or user, empty objects take their place, so the row is still
        // saved with a null uid and user name instead of failing.
        if (account == null) {
            account = new Account();
        }
        if (user == null) {
            user = new User();
        }

        EventBean eventBean = new EventBean();
        eventBean.setUid(user.getUid());
        eventBean.setUserName(account.getUserName());
        eventBean.setName(eventName);
        eventBean.setType(PAY_EVENT_TYPE);
        // Only uid, user name, name and type are set here. The bean's isSend stays 0, so the row
        // is picked up by the next upload.
        EventDao.getInstance(context).add(eventBean);
    }

    /**
     * 上传未发送的支付事件 , 服务器返回 317 后标记为已发送
     */
    private void sendEvent(EventMessage message) {
        Context context = (Context) message.obj;
        final EventDao eventDao = EventDao.getInstance(context);
        // An empty list ends the call before a Model is built, so no request goes out when nothing
        // is waiting.
        final List<EventBean> eventBeanList = eventDao.prepareSendData(PAY_EVENT_TYPE);
        if (eventBeanList.isEmpty()) {
            return;
        }

        // The context constructor already fills in device, game, channel and time. This upload
        // adds only the analysis event and the clicks.
        Model model = new Model(context);
        model.getAnalysis_data().setEvent("clicks");
        model.getAnalysis_data().setDate_ver("1.0");
        for (EventBean bean : eventBeanList) {
            Model.Click click = new Model.Click();
            // The stored int becomes text: createTime 12345 is sent as "12345", next to the event
            // name as event_tag.
            click.setClick_time(String.valueOf(bean.getCreateTime()));
            click.setEvent_tag(bean.getName());
            model.getClicks().add(click);
        }

        VelvonexHttpHelper.sendStatistics(context, model, new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int resultCode, LoginResult data) {
                // Only result code 317 counts as accepted. On any other code the rows stay unsent
                // and go again with a later SEND_EVENT.
                if (resultCode == 317) {
                    // Marks the list captured when the request was built, so rows saved while the
                    // request was in flight stay unsent.
                    for (EventBean bean : eventBeanList) {
                        bean.setIsSend(1);
                        eventDao.update(bean);
                    }
                }
            }
        });
    }
}
