package co.galrilor.android.plugin.race.bean

/** One bet entry: the pair (danMaHao, jiaoMaHao) under play type isLy, with its odds and stake. */
class TouzhuItemBean(
    var betting_key: String = "",
    var isLy: String = "",
    var odds: Double = 0.0,
    var bettingMoney: String = "",
    var danMaHao: String = "",
    var jiaoMaHao: String = ""
)
