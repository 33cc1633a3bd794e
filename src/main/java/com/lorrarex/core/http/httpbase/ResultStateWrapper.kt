package com.lorrarex.core.http.httpbase

import androidx.lifecycle.MutableLiveData

/**
 * Holds the latest state of one request.
 */
class ResultStateWrapper<T> : MutableLiveData<HttpResultState<T>>()
