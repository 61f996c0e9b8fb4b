package com.tencent.start.api.login

/**
 * The credentials a login platform hands back.
 */
interface LoginToken
