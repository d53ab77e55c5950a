package app.http.bean

/** Every server reply: msg 0 = ok, param the server's text, data the payload. */
class BaseStringResult(var msg: Int = 0, var param: String = "", var data: Any? = null)
