/*
 * Provides shared Gson and OkHttp instances plus string helpers for hashing, bit-flag checks, a
 * XOR hex encoding, URL-style unescaping, URL list splitting and HTML entity replacement, and an
 * SSL socket factory built on the platform's default trust managers. The Gson and OkHttpClient are
 * created lazily on first read of kGson or kClient and then reused. xorCode builds on xorHex and
 * md5, and xorHex relies on unescape.
 */
package app.http.ext

import com.google.gson.Gson
import java.math.BigInteger
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.pow
import okhttp3.OkHttpClient

object OkExt {
    private var client: OkHttpClient? = null

    private var mGson:Gson? = null

    val kGson:Gson
        get() {
            if (null == mGson) {
                synchronized(OkExt::class) {
                    mGson = Gson()
                }
            }
            return mGson!!
        }

    /**
     * Built once with 5-second read, connect and write timeouts and without retry on connection
     * failure, then reused by every caller.
     */
    val kClient: OkHttpClient get() {
        if (client == null) {
            synchronized(OkExt::class) {
                val builder = OkHttpClient.Builder()

                builder.retryOnConnectionFailure(false)
                builder.readTimeout(5L, TimeUnit.SECONDS)
                builder.connectTimeout(5L, TimeUnit.SECONDS)
                builder.writeTimeout(5L, TimeUnit.SECONDS)

                client = builder.build()
            }
        }
        return client!!
    }

    fun md5(v: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so
        // padStart restores the full 32 lowercase hex digits.
        return BigInteger(1, md.digest(v.toByteArray())).toString(16).padStart(32, '0')
    }

    /**
     * Tests one-based bit index of value: for value 5 (binary 101) and index 3, 5 % 8 = 5 and 5 /
     * 4 = 1.25, so true; for index 2, 5 % 4 = 1 and 1 / 2 = 0.5, so false.
     */
    fun fetchReqFlag(value: Int, index: Int): Boolean {
        val power1 = 2.0.pow(index.toDouble())
        val power2 = 2.0.pow((index - 1).toDouble())
        return value % power1 / power2 >= 1
    }

    /*
         * 根据编码和密钥获取加密后字符串，规则为"DEX" + 编码按密钥异或后的十六进制字符串 + (code + "&encode=" + key)的md5的大写字符串
         * */
    fun xorCode(code: String, key: String):String{
        // The code is the text being encoded and the key is the XOR pass; the MD5 covers both,
        // joined by "&encode=".
        val cryCode = xorHex(code,key)
        val md5Code = md5("$code&encode=$key")
        return "DEX" + cryCode + md5Code.uppercase(Locale.getDefault())
    }

    /*
        * 根据输入字符串和密钥字符串，获取异或加密后的16进制大写字符串
        * */
    fun xorHex(key: String, pass: String): String {
        var key = key
        key = URLEncoder.encode(key, "UTF-8")
        key = key.replace("+", "%20")
        // Encoding and then unescaping turns each non-ASCII character into its UTF-8 bytes as
        // separate chars below 256, while spaces come back as spaces.
        key = unescape(key)
        val keyBytes = key.toCharArray()
        val passBytes = pass.toCharArray()
        //异或运算
        val sb = StringBuilder()
        for (k_char in keyBytes) {
            var k = k_char.code
            // Every pass character is XORed into k in turn, so an empty pass leaves the code
            // unchanged.
            for (p_char in passBytes) {
                val p: Int = p_char.code
                k = k xor p
            }
            // Hex digits are not padded, so values below 16 add a single digit.
            sb.append(Integer.toHexString(k))
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    fun unescape(src: String): String {
        var lastPos = 0
        var pos: Int
        val tmp = StringBuffer()
        tmp.ensureCapacity(src.length)
        // Copies text up to each '%', then decodes "%uXXXX" as one UTF-16 unit or "%XX" as one
        // char, so "a%41%u0042" becomes "aAB".
        while (lastPos < src.length) {
            pos = src.indexOf("%", lastPos)
            if (pos == lastPos) {
                if (src[pos + 1] == 'u') {
                    val ch = Integer.parseInt(src.substring(pos + 2, pos + 6), 16)
                        .toChar()
                    tmp.append(ch)
                    lastPos = pos + 6
                } else {
                    val ch = Integer.parseInt(src.substring(pos + 1, pos + 3), 16)
                        .toChar()
                    tmp.append(ch)
                    lastPos = pos + 3
                }
            } else {
                if (pos == -1) {
                    tmp.append(src.substring(lastPos))
                    lastPos = src.length
                } else {
                    tmp.append(src.substring(lastPos, pos))
                    lastPos = pos
                }
            }
        }
        return tmp.toString()
    }

    fun getSSLSocketFactory(): SSLSocketFactory {
        return try {
            val sslContext = SSLContext.getInstance("SSL")
            // A null key manager array means no client certificate is offered; any init failure is
            // rethrown unchecked.
            sslContext.init(null, trustManager, SecureRandom())
            sslContext.socketFactory
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    val trustManager: Array<TrustManager>
        get() {
            // A fresh factory is made on every read; initializing with a null KeyStore loads the
            // platform's default trust store.
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            return tmf.trustManagers
        }

    // 按分号拆分地址并加入列表
    fun splitUrls(v: String, urls: MutableList<String>) {
        try {
            if (v.isNotEmpty()) {
                // Empty segments are kept, so "a;;b" adds "a", "", "b"; an empty input adds
                // nothing.
                val vs = v.split(";")
                for (str in vs) {
                    urls.add(str)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unescapeHtml(data: String?): String {
        // Null or empty input yields ""; "&&quot;" and "&#039;" are removed rather than turned
        // into characters.
        if (data.isNullOrEmpty()) {
            return ""
        }

        // "&amp;" is replaced first, so "&amp;lt;" ends up as "<".
        return data
            .replace("&amp;","&")
            .replace("\\\\u0026amp;","&")
            .replace("&gt;",">")
            .replace("&lt;","<")
            .replace("&&quot;","")
            .replace("&#039;","")
    }
}
