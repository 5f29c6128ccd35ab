/*
 * Plugs into Retrofit so that service methods declared to return ApiCall<T> get an adapter that
 * wraps the underlying Call in ApiCallAdapter, together with Retrofit's callback executor. Methods
 * with any other return type are declined here.
 */
package com.valnetor.feature_vivo_event.net

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ErrorHandlingCallAdapterFactory
// Call 适配器工厂
        : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // 确保无接入的接口异常处理的原始返回类型
        if (getRawType(returnType) != ApiCall::class.java) {
            // Returning null tells Retrofit to ask the next registered adapter factory.
            return null
        }
        // 返回结果需要有范型变量
        check(returnType is ParameterizedType) {
            "ApiCall must have generic " +
                    "type (e.g., ApiCall<ResponseBody>)"
        }
        // CallBack，Error，NetWork 等处理,返回范型为 T, 那么获取的就是 T 的实际类型
        val responseType: Type = getParameterUpperBound(0, returnType)
        // 获取回调执行器
        val callbackExecutor: Executor? = retrofit.callbackExecutor()
        // The adapter reports T as the body type, for example TokenBean for ApiCall<TokenBean>. A
        // raw ApiCall fails the check above with IllegalStateException. The executor may be null
        // when Retrofit has none.
        return ErrorHandlingCallAdapter<Any>(responseType, callbackExecutor)
    }

    // 将 Call 包装为 ApiCall
    private class ErrorHandlingCallAdapter<R>(
        private val responseType: Type,
        private val callbackExecutor: Executor?
    ) : CallAdapter<R, ApiCall<R>> {
        override fun responseType(): Type {
            return responseType
        }

        /**
         * Each Call gets its own wrapper, and the executor is handed to ApiCallAdapter.
         */
        override fun adapt(call: Call<R>): ApiCall<R> {
            return ApiCallAdapter(call, callbackExecutor)
        }
    }
}
