/*
 * ViewModel base whose viewModelScope the request extensions launch in.
 */
package com.lorrarex.common.base.viewmodel

import androidx.lifecycle.ViewModel

open class ZKBaseViewModel<M : ZKBaseModel> : ViewModel()
