/*
 * Records account-flow analytics events in a local table and uploads them in batches. update maps
 * the AccountEvent.Code in message.what to the AccountEvent.Name with the same constant name and
 * passes it to saveEvent. saveEvent writes a type-2 EventBean tagged with the current uid and user
 * name. The SEND_EVENT code runs sendEvent instead: it reads type-2 rows via prepareSendData(2),
 * packs them as clicks into a Model, posts them with VelvonexHttpHelper.sendStatistics, and marks
 * them sent on result code 317. Both paths cast message.obj to an android Context, which is the
 * payload EventObservable supplies.
 */
package com.velvonex.sdk.event;

import android.content.Context;

import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.db.EventBean;
import com.velvonex.sdk.db.EventDao;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.utils.Log;

import java.util.List;

/**
 * Holds no fields, so the single instance registered by EventObservable's constructor can serve
 * every notification.
 */
public class AccountEventObserver implements IObserver {

    @Override
    public void update(IObservable observable, EventMessage message) {
        // There is no default branch, so a code without a case is ignored here. The same message
        // still reaches any other registered observer.
        switch (message.what) {
            case AccountEvent.Code.CHANGE_PV:
                saveEvent(message, AccountEvent.Name.CHANGE_PV);
                break;
            case AccountEvent.Code.CHANGE_SUCCESS:
                saveEvent(message, AccountEvent.Name.CHANGE_SUCCESS);
                break;
            case AccountEvent.Code.SERVICE_PV:
                saveEvent(message, AccountEvent.Name.SERVICE_PV);
                break;

            //new
            case AccountEvent.Code.NEW_LOGIN_PV:
                // The login codes below are the ones sendLoginSuccessEvent derives from its two
                // ids, besides any direct sends.
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_PV);
                break;
            case AccountEvent.Code.NEW_LOGIN_GUEST:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_GUEST);
                break;
            case AccountEvent.Code.NEW_LOGIN_FACEBOOK:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_FACEBOOK);
                break;
            case AccountEvent.Code.NEW_LOGIN_GOOGLE:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_GOOGLE);
                break;
            case AccountEvent.Code.NEW_LOGIN_MEMBER:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_MEMBER);
                break;
            case AccountEvent.Code.NEW_LOGIN_HUAWEI:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_HUAWEI);
                break;
            case AccountEvent.Code.NEW_LOGIN_KAKAO:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_KAKAO);
                break;
            case AccountEvent.Code.OLD_LOGIN_HUAWEI:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_HUAWEI);
                break;
            case AccountEvent.Code.OLD_LOGIN_GUEST:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_GUEST);
                break;
            case AccountEvent.Code.OLD_LOGIN_FACEBOOK:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_FACEBOOK);
                break;
            case AccountEvent.Code.OLD_LOGIN_GOOGLE:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_GOOGLE);
                break;
            case AccountEvent.Code.OLD_LOGIN_KAKAO:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_KAKAO);
                break;
            case AccountEvent.Code.OLD_LOGIN_MEMBER:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_MEMBER);
                break;
            case AccountEvent.Code.NEW_SELECT_GUEST:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_GUEST);
                break;
            case AccountEvent.Code.NEW_SELECT_GOOGLE:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_GOOGLE);
                break;
            case AccountEvent.Code.NEW_SELECT_HUAWEI:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_HUAWEI);
                break;
            case AccountEvent.Code.NEW_SELECT_KAKAO:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_KAKAO);
                break;
            case AccountEvent.Code.NEW_SELECT_FACEBOOK:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_FACEBOOK);
                break;
            case AccountEvent.Code.NEW_LOGIN_NAVER:
                saveEvent(message, AccountEvent.Name.NEW_LOGIN_NAVER);
                break;
            case AccountEvent.Code.OLD_LOGIN_NAVER:
                saveEvent(message, AccountEvent.Name.OLD_LOGIN_NAVER);
                break;
            case AccountEvent.Code.NEW_SELECT_NAVER:
                saveEvent(message, AccountEvent.Name.NEW_SELECT_NAVER);
            // This break, though indented differently, still ends the case. Without it,
            // NEW_SELECT_NAVER would fall through into CHANGE_NAVER and save two rows.
            break;
            case AccountEvent.Code.CHANGE_NAVER:
                saveEvent(message, AccountEvent.Name.CHANGE_NAVER);
                break;

            //change
            case AccountEvent.Code.CHANGE_ACCOUNT:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT);
                break;
            case AccountEvent.Code.CHANGE_FACEBOOK:
                saveEvent(message, AccountEvent.Name.CHANGE_FACEBOOK);
                break;
            case AccountEvent.Code.CHANGE_GOOGLE:
                saveEvent(message, AccountEvent.Name.CHANGE_GOOGLE);
                break;
            case AccountEvent.Code.CHANGE_EMAIL:
                saveEvent(message, AccountEvent.Name.CHANGE_EMAIL);
                break;
            case AccountEvent.Code.CHANGE_HUAWEI:
                saveEvent(message, AccountEvent.Name.CHANGE_HUAWEI);
                break;
            case AccountEvent.Code.CHANGE_KAKAO:
                saveEvent(message, AccountEvent.Name.CHANGE_KAKAO);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_GOOGLE:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_GOOGLE);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_FACEBOOK:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_FACEBOOK);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_HUAWEI:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_HUAWEI);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_KAKAO:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_KAKAO);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_MEMBER:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_MEMBER);
                break;
            case AccountEvent.Code.CHANGE_SELECT_FACEBOOK:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_FACEBOOK);
                break;
            case AccountEvent.Code.CHANGE_SELECT_GOOGLE:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_GOOGLE);
                break;
            case AccountEvent.Code.CHANGE_SELECT_HUAWEI:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_HUAWEI);
                break;
            case AccountEvent.Code.CHANGE_SELECT_KAKAO:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_KAKAO);
                break;
            // The stored string for code 55 is change_member, because that is the value of the
            // Name constant.
            case AccountEvent.Code.CHANGE_SELECT_MEMBER:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_MEMBER);
                break;
            case AccountEvent.Code.CHANGE_ACCOUNT_NAVER:
                saveEvent(message, AccountEvent.Name.CHANGE_ACCOUNT_NAVER);
                break;
            case AccountEvent.Code.CHANGE_SELECT_NAVER:
                saveEvent(message, AccountEvent.Name.CHANGE_SELECT_NAVER);
            // As above, removing this break would fall into CHANGE_GUEST and record an extra
            // change_guest row.
            break;
            case AccountEvent.Code.CHANGE_GUEST:
                saveEvent(message, AccountEvent.Name.CHANGE_GUEST);
                break;

            //logout1
            case AccountEvent.Code.LOGOUT_PV:
                saveEvent(message, AccountEvent.Name.LOGOUT_PV);
                break;
            case AccountEvent.Code.LOGOUT_UPGRADE:
                saveEvent(message, AccountEvent.Name.LOGOUT_UPGRADE);
                break;
            case AccountEvent.Code.LOGOUT_LOGOUT:
                saveEvent(message, AccountEvent.Name.LOGOUT_LOGOUT);
                break;
            // Only the code decides the label; placing LOGOUT_BIND_NAVER under the first logout
            // comment rather than the second has no effect.
            case AccountEvent.Code.LOGOUT_BIND_NAVER:
                saveEvent(message, AccountEvent.Name.LOGOUT_BIND_NAVER);
                break;

            //logout2
            case AccountEvent.Code.LOGOUT_BIND_ABANDON:
                saveEvent(message, AccountEvent.Name.LOGOUT_BIND_ABANDON);
                break;
            case AccountEvent.Code.LOGOUT_BIND_FACEBOOK:
                saveEvent(message, AccountEvent.Name.LOGOUT_BIND_FACEBOOK);
                break;
            case AccountEvent.Code.LOGOUT_BIND_GOOGLE:
                saveEvent(message, AccountEvent.Name.LOGOUT_BIND_GOOGLE);
                break;
            case AccountEvent.Code.LOGOUT_BIND_MEMBER:
                saveEvent(message, AccountEvent.Name.LOGOUT_BIND_MEMBER);
                break;


            //bind1
            case AccountEvent.Code.BIND_NOTICE:
                saveEvent(message, AccountEvent.Name.BIND_NOTICE);
                break;
            case AccountEvent.Code.BIND_NOW:
                saveEvent(message, AccountEvent.Name.BIND_NOW);
                break;
            case AccountEvent.Code.BIND_LATER:
                saveEvent(message, AccountEvent.Name.BIND_LATER);
                break;
            case AccountEvent.Code.BIND_FACEBOOK:
                saveEvent(message, AccountEvent.Name.BIND_FACEBOOK);
                break;
            case AccountEvent.Code.BIND_SUCCESS_FACEBOOK:
                saveEvent(message, AccountEvent.Name.BIND_SUCCESS_FACEBOOK);
                break;
            case AccountEvent.Code.BIND_GOOGLE:
                saveEvent(message, AccountEvent.Name.BIND_GOOGLE);
                break;
            case AccountEvent.Code.BIND_SUCCESS_GOOGLE:
                saveEvent(message, AccountEvent.Name.BIND_SUCCESS_GOOGLE);
                break;
            case AccountEvent.Code.BIND_EMAIL:
                saveEvent(message, AccountEvent.Name.BIND_EMAIL);
                break;
            case AccountEvent.Code.BIND_SUCCESS_EMAIL:
                saveEvent(message, AccountEvent.Name.BIND_SUCCESS_EMAIL);
                break;
            case AccountEvent.Code.BIND_SELECT:
                saveEvent(message, AccountEvent.Name.BIND_SELECT);
                break;
            case AccountEvent.Code.BIND_EMAIL_PV:
                saveEvent(message, AccountEvent.Name.BIND_EMAIL_PV);
                break;
            case AccountEvent.Code.BIND_NAVER:
                saveEvent(message, AccountEvent.Name.BIND_NAVER);
                break;
            case AccountEvent.Code.BIND_SUCCESS_NAVER:
                saveEvent(message, AccountEvent.Name.BIND_SUCCESS_NAVER);
                break;

            //bind2
            case AccountEvent.Code.BIND_SKIP_SELECT:
                saveEvent(message, AccountEvent.Name.BIND_SKIP_SELECT);
                break;
            case AccountEvent.Code.BIND_SKIP_BINDEMAIL:
                saveEvent(message, AccountEvent.Name.BIND_SKIP_BINDEMAIL);
                break;

            //member
            case AccountEvent.Code.MEMBER_LOGIN_PV:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_PV);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_ENTER:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_ENTER);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_SUCCESS:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_SUCCESS);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_FORGOT:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_FORGOT);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_CHANGE:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_CHANGE);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_SERVICE:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_SERVICE);
                break;
            case AccountEvent.Code.MEMBER_REGISTER_PV:
                saveEvent(message, AccountEvent.Name.MEMBER_REGISTER_PV);
                break;
            case AccountEvent.Code.MEMBER_REGISTER_SUCCESS:
                saveEvent(message, AccountEvent.Name.MEMBER_REGISTER_SUCCESS);
                break;
            case AccountEvent.Code.MEMBER_LOGIN_FAIL:
                saveEvent(message, AccountEvent.Name.MEMBER_LOGIN_FAIL);
                break;
            case AccountEvent.Code.MEMBER_REGISTER_GET:
                saveEvent(message, AccountEvent.Name.MEMBER_REGISTER_GET);
                break;
            case AccountEvent.Code.MEMBER_REGISTER_SUBMIT:
                saveEvent(message, AccountEvent.Name.MEMBER_REGISTER_SUBMIT);
                break;

            //forgot
            case AccountEvent.Code.FORGOT_PV:
                saveEvent(message, AccountEvent.Name.FORGOT_PV);
                break;
            case AccountEvent.Code.FORGOT_SUCCESS:
                saveEvent(message, AccountEvent.Name.FORGOT_SUCCESS);
                break;
            case AccountEvent.Code.FORGOT_CLICK_SERVICE:
                saveEvent(message, AccountEvent.Name.FORGOT_CLICK_SERVICE);
                break;

            case AccountEvent.Code.SCREENSHOT_ENTER:
                saveEvent(message, AccountEvent.Name.SCREENSHOT_ENTER);
                break;
            case AccountEvent.Code.FIRST_FAST_SCREENSHOT_PV:
                saveEvent(message, AccountEvent.Name.FIRST_FAST_SCREENSHOT_PV);
                break;

            case AccountEvent.Code.LOGIN_TERMS:
                // LOGIN_TERMS and LOGIN_AGREE_ENTER store upper-case tags, since those are their
                // Name values.
                saveEvent(message, AccountEvent.Name.LOGIN_TERMS);
                break;
            case AccountEvent.Code.LOGIN_AGREE_ENTER:
                saveEvent(message, AccountEvent.Name.LOGIN_AGREE_ENTER);
                break;

            //send
            case AccountEvent.Code.SEND_EVENT:
                // Upload is driven only by this code. The shown flow has no timer or size
                // threshold, so saved events wait until some caller sends SEND_EVENT.
                sendEvent(message);
                break;
        }
    }

    /**
     * Appends one event row. The caller has already resolved eventName from the code, so this
     * method only adds identity and the type.
     */
    private void saveEvent(EventMessage message, String eventName) {
        Log.d("AccountEventObserver", "saveEvent eventName = " + eventName);
        // The cast throws ClassCastException when obj is not a Context, so senders must pass the
        // Context as the message payload.
        final Context context = (Context) message.obj;
        // The account and user are read when the event is saved. An event saved before login and
        // one saved after it therefore carry different identities.
        Account account = AccountManager.newInstance().getAccount();
        User user = AccountManager.newInstance().getUser();
        // A missing account or user is replaced with an empty object so the getters below cannot
        // throw NullPointerException. The row then gets whatever uid and user name those default
        // constructors hold.
        if (account == null) {
            account = new Account();
        }
        if (user == null) {
            user = new User();
        }

        EventDao eventDao = EventDao.getInstance(context);
        EventBean eventBean = new EventBean();
        eventBean.setUid(user.getUid());
        eventBean.setUserName(account.getUserName());
        eventBean.setName(eventName);
        // sendEvent fetches rows with prepareSendData(2). This type value must match that
        // argument, or rows saved here will not be picked up for upload.
        eventBean.setType(2);
        // createTime is not set here, yet sendEvent reads getCreateTime. Its value therefore comes
        // from EventBean or EventDao, not from this method.
        eventDao.add(eventBean);
    }

    /**
     * Builds one statistics request from the pending type-2 rows and marks them sent only after
     * the server answers with 317.
     */
    private void sendEvent(final EventMessage eventMessage) {
        // The anonymous Runnable is invoked with run(), not handed to a Thread. So the database
        // read and the sendStatistics call start on the caller's thread, before update returns.
        new Runnable() {
            @Override
            public void run() {
                final Context context = (Context) eventMessage.obj;
                final EventDao eventDao = EventDao.getInstance(context);
                // The callback below captures this same list, so the exact beans that were
                // uploaded are the ones later flagged as sent.
                final List<EventBean> eventBeanList = eventDao.prepareSendData(2);

                Model model = new Model(context);
                // Every batch is tagged with event "clicks" and date_ver "1.0", whatever the
                // individual event names are.
                model.getAnalysis_data().setEvent("clicks");
                model.getAnalysis_data().setDate_ver("1.0");
                // With an empty list the loop adds nothing, and the request is still sent with no
                // clicks.
                for (EventBean bean : eventBeanList) {
                    Model.Click click = new Model.Click();
                    // The click time is the numeric creation time turned into text. For example,
                    // 1700000000000 becomes "1700000000000".
                    click.setClick_time(String.valueOf(bean.getCreateTime()));
                    click.setEvent_tag(bean.getName());
                    model.getClicks().add(click);
                }

                // The callback's LoginResult data is not read; only resultCode decides what
                // happens to the rows.
                VelvonexHttpHelper.sendStatistics(context, model, new ApiCallBack<LoginResult>() {
                    @Override
                    public void onFinished(int resultCode, LoginResult data) {
                        // 317: statistics accepted, mark the events as sent
                        if (resultCode == 317) {
                            // Each bean is flagged and updated one by one. On any result code
                            // other than 317 the rows are left unchanged.
                            for (EventBean bean : eventBeanList) {
                                bean.setIsSend(1);
                                eventDao.update(bean);
                            }
                        }
                    }
                });
            }
        }.run();
    }
}
