package co.galrilor.android.plugin.race.bean

class BetSuccessbean(var msg: Int = 0, var param: String = "", var data: DataBack? = null)

/** price: the user's balance after the bet. */
class DataBack(var price: String? = null)
