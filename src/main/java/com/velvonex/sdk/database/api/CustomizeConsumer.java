package com.velvonex.sdk.database.api;

import io.reactivex.functions.Consumer;

/**
 * 接收数据库 Observable 结果的 Consumer
 */
public interface CustomizeConsumer<T> extends Consumer<T> {
}
