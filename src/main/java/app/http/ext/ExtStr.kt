package app.http.ext

object ExtStr {
    /** The text every failed request reports through onFail. */
    const val err_1 = "网络请求失败，请稍后重试！"
}
