/*
 * Keeps a persisted queue of purchase orders waiting to be resubmitted and walks it one entry at a
 * time. The list lives in OrderStorage under the key SDKSYNOrder. It is reloaded from storage on
 * first use, on each add and on each sync step, and each reload replaces the in-memory list.
 * startSyncOrder sends the order at the static supplementIndex to
 * BaseCommonApi.checkNewGoogleOrder. scheduleSupplement runs the next step five seconds later and
 * moves the index forward unless told to stay. Two orders count as duplicates when their platform
 * order id or signature matches.
 */
package com.common.lib.billing;

import android.text.TextUtils;
import android.util.Log;

import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.eightdroughtutils.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//订单管理
public class OrderManager {

    /**
     * Replaced whole by every loadOrders call, so a reference held from before a load points at
     * the old list.
     */
    public List<OrderInfo> orders;
    public static String TAG = "ImmpSupplement";


    private static OrderManager instance;
    private OrderInfo currentOrder;  //当前待同步的订单

    /**
     * This class only increments it; once it reaches the list size, startSyncOrder does nothing.
     */
    public static int supplementIndex = 0; //当前补单的index
    private boolean syncStarted = false; //是否已经开始同步
    public OrderManager() {
        syncStarted = false;
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
            // Loads the stored list right after construction so orders is filled before first use.
            instance.loadOrders();
        }
        return instance;
    }


    public OrderInfo findByPlatformOrderId(String platformOrderId) {
        if (orders != null) {
            for (OrderInfo order : orders) {
                if (platformOrderId.equals(order.getPlatformOrderId())) {
                    return order;
                }
            }
        }
        return null;
    }
    /**
     * Type 1 starts syncing only once per instance, and any other type always runs a step. For
     * example, a call with 1 after a call with 2 returns at once, while scheduleSupplement always
     * passes 2.
     */
    public void startSyncOrder(int i) {

        Log.v(TAG, "  startSynOrder=  type=" + i  + " bstart=" + syncStarted);

        if (i == 1 && syncStarted){//type为1且已经开始同步 直接return
            return;
        }

        Log.v(TAG, "  startSynOrder=  进来了  curBudanindex=" + supplementIndex);

        syncStarted = true;

        // Storage is read twice here, and the index is checked against the freshly loaded list
        // that currentOrder is then taken from.
        if (loadOrders() != null &&  loadOrders().size() > supplementIndex) {
            currentOrder = orders.get(supplementIndex);
            if (currentOrder == null){
                return;
            }

            // An order missing any of the four receipt fields is only logged. This method does not
            // move the index, so the next step depends on another call to scheduleSupplement.
            if (TextUtils.isEmpty(currentOrder.getPurchaseToken()) || TextUtils.isEmpty(currentOrder.getPlatformOrderId()) || TextUtils.isEmpty(currentOrder.getSignature()) || TextUtils.isEmpty(currentOrder.getOriginalJson())) {
                Log.v(TAG, "  startSynOrder=  进来了  curBudanindex=" + supplementIndex + "  platformorder" + currentOrder.getPlatformOrderId() + " no google 票据 跳过");

            }else {
                BaseCommonApi baseCommonApi = new BaseCommonApi();
                baseCommonApi.checkNewGoogleOrder(currentOrder);
            }
        }
    }

    /**
     * Reloads from storage before the duplicate check, so entries added to the in-memory list but
     * never saved are dropped first.
     */
    public void addOrder(OrderInfo order) {
        loadOrders();
        if (orders != null && !containsOrder(order)) {
            orders.add(order);
            saveOrders();
        }
    }

    public OrderInfo findBySignature(String signature) {
        if (orders != null) {
            for (OrderInfo order : orders) {
                if (signature.equals(order.getSignature())) {
                    Log.i(TAG, "bySignatureGetOrder 有查询到票据="+signature);
                    return order;
                }
            }
        }
        return null;
    }

    /**
     * Overwrites orders with the stored list and logs each entry's platform order id and receipt
     * JSON.
     */
    public List<OrderInfo> loadOrders() {
        orders = OrderStorage.loadOrderList(DataStore.getInstance().getContext(), "SDKSYNOrder");
        if (orders != null) {
            L.e("  listsize=" + orders.size());
            for (int i = 0; i < orders.size(); i++){
                L.e("  order=" + orders.get(i).getPlatformOrderId() +"data=" + orders.get(i).getOriginalJson());
            }
        }else{
            L.e("  listsize=  null");
        }
        return orders;
    }

    public void createAndAddOrder(OrderInfo orderBaseInfo) {
        if (orderBaseInfo == null) {
            L.e("createAndAddOrder orderBaseInfo null");
            return;
        }
        addOrder(orderBaseInfo);
    }

    public void saveOrders() {
        Log.i(TAG, "saveList 更新列表");
        OrderStorage.saveOrderList(DataStore.getInstance().getContext(), "SDKSYNOrder", orders);
    }

    /**
     * 5秒后继续同步补单，needDelNow不为"1"时先移到下一个
     */
    public void scheduleSupplement(String needDelNow) {

        // With "1" the index stays put, which fits a step where the current order was removed and
        // the next order has moved into its slot. Any other value, including null, moves the index
        // on by one.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!"1".equals(needDelNow)) {
                    OrderManager.supplementIndex++;
                }

                OrderManager.getInstance().startSyncOrder(2);
            }
        };
        // Each call creates a new Timer thread that runs the step after 5000 ms.
        Timer timer = new Timer();
        timer.schedule(timerTask, 5000);
    }

    public boolean containsOrder(OrderInfo newOrder) {
        boolean isHave = false;
        if (orders != null) {
            for (OrderInfo order : orders) {
                // An empty id or signature on a stored order never matches, so two orders that
                // both lack an id are not treated as duplicates by that field.
                if (!TextUtils.isEmpty(order.getPlatformOrderId()) && order.getPlatformOrderId().equals(newOrder.getPlatformOrderId())) {
                    isHave = true;
                    L.e("isHave 有存在");
                    break;
                }

                if (!TextUtils.isEmpty(order.getSignature()) && order.getSignature().equals(newOrder.getSignature())) {
                    isHave = true;
                    L.e("isHave 有存在");
                    break;
                }
            }
        }
        return isHave;
    }

    public void removeOrder(OrderInfo orderInfo) {

        if (orders != null && orders.size() > 0 && orderInfo != null) {
            L.e("removeListOrder list size=" + orders.size() + " productid=" + orderInfo.getPlatformOrderId() + " signature=" + orderInfo.getSignature());
            // OrderInfo does not override equals, so this removes only the same object instance,
            // such as one taken from orders after the latest load.
            orders.remove(orderInfo);
            saveOrders();
        }
    }

    public void updateOrder(OrderInfo orderBaseInfo) {
        if (orderBaseInfo == null) {
            L.e("upDateOrder PurchasesBean = null");
            return;
        }
        // Every entry that matches by signature or by platform order id is replaced, and then the
        // whole list is saved; an order with no match is added instead.
        if (containsOrder(orderBaseInfo)) {
            for (int i = 0; i < orders.size(); i++) {
                if (!TextUtils.isEmpty(orderBaseInfo.getSignature()) && orders.get(i).getSignature().equals(orderBaseInfo.getSignature())) {
                    orders.set(i, orderBaseInfo);
                } else if (orders.get(i).getPlatformOrderId().equals(orderBaseInfo.getPlatformOrderId())) {
                    orders.set(i, orderBaseInfo);
                }
            }
            saveOrders();
        } else {
            addOrder(orderBaseInfo);
        }
    }
}
