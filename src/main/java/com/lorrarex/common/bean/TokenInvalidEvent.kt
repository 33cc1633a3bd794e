package com.lorrarex.common.bean

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * 登录失效（code 401）
 */
class TokenInvalidEvent : LiveEvent
