/*
 * Turns a link string into a destination Fragments value and a Bundle of arguments and hands both
 * to a callback. parseAndMakeBundle drops a fixed 10-character prefix, splits the rest at the
 * first '?' into a scheme and a query, and maps the scheme to a fragment. When a query exists, the
 * bundle is built from it. Only catalog and news carry an id into the bundle; any other scheme
 * maps to Fragments.MAIN with an empty bundle.
 */
package su.priritia.pivnoidvor.helpers

import android.os.Bundle
import java.util.regex.Pattern
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.icommand.ICommand2

class LoadDataFromLink {

    companion object {
        private const val CATALOG = "catalog"
        private const val NEWS = "news"
        private const val MAIN = "main"
        private const val ID = "id"
        /**
         * @param callback (scheme,bundle)
         */
        fun bundle(link: String, callback: ICommand2<Fragments, Bundle>){
            parseAndMakeBundle(link,callback)
        }
        /**
         * Unknown schemes, including an empty one, fall back to Fragments.MAIN.
         */
        private fun getSchemeFromMap(key: String): Fragments {
            val schemes = HashMap<String,Fragments>()
            schemes[CATALOG] = Fragments.CATALOG_ITEM
            schemes[NEWS] = Fragments.NEWS_ITEM
            return if(schemes.containsKey(key)) schemes[key]!! else Fragments.MAIN
        }
        /**
         * Example: with a 10-character prefix followed by 'news?id=7', the scheme is 'news' and
         * the query 'id=7', giving NEWS_ITEM and a bundle with ID 7; a link shorter than 10
         * characters makes substring throw.
         */
        private fun parseAndMakeBundle(urlss: String, callback: ICommand2<Fragments, Bundle>){
            // отбросить первые 10 символов ссылки
            var url = urlss.substring(10)
            // хвостик параметров
            if(url.contains("?")){
                // определить схему
                val scheme = url.substring(0, url.indexOf("?"))
                // The +1 skips the '?'; any later '?' stays in the query.
                url = url.substring(scheme.length + 1)
                // определить данные для бандла
                val urlParams = url
                parseCallback(getSchemeFromMap(scheme), getBundleFromUrlParams(scheme,urlParams),callback)
            } else {
                // Without '?' the whole remainder is the scheme and the bundle stays empty.
                val scheme = url
                // обачные ссылка
                parseCallback(getSchemeFromMap(scheme),Bundle(),callback)
            }
        }
        private fun parseCallback(fr: Fragments, bundle: Bundle, callback: ICommand2<Fragments, Bundle>?){
            callback?.exec(fr,bundle)
        }
        /**
         * @param section 1 аргумент ссылки
         * @param urlParams 2 аргумент ссылки
         */
        private fun getBundleFromUrlParams(section: String?,urlParams: String?): Bundle {
            // The bundle comes back empty when section or params are null or empty, when params
            // lack '=', or when the section is neither catalog nor news.
            val bundle = Bundle()
            if(null != section && null != urlParams && urlParams.isNotEmpty()) {
                if(urlParams.contains("=")) {
                    try {
                        val paramsKeysValues = HashMap<String, String>()
                        // один аргумент
                        if (!urlParams.contains("&")) {
                            addEntryFromUrlParam(paramsKeysValues, urlParams)
                        } else {
                            // разбивка ссылки аргументов
                            for (param in urlParams.split(Pattern.quote("&").toRegex()).dropLastWhile { indexOf ->
                                    indexOf.isEmpty()
                                }.toTypedArray()) {
                                // A repeated key keeps its last value, e.g. 'id=1&id=2' stores id
                                // 2.
                                addEntryFromUrlParam(paramsKeysValues, param)
                            }
                        }
                        // добавить бандлу
                        when (section) {
                            CATALOG -> {
                                // A missing id makes !! throw and a non-numeric one throws
                                // NumberFormatException; both are caught below, so the bundle is
                                // returned without an ID.
                                ArgsBuilder.create(bundle).ID(paramsKeysValues[ID]!!.toInt())
                            }
                            NEWS -> {
                                ArgsBuilder.create(bundle).ID(paramsKeysValues[ID]!!.toInt())
                            }
                        }
                    } catch (e: NumberFormatException){
                        e.printStackTrace()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
            return bundle
        }
        private fun addEntryFromUrlParam(paramsKeysValues: MutableMap<String, String>, param: String?){
            // заполнить параметры
            if(param != null && param.isNotEmpty() && param.contains("=")) {
                // For 'a=b=c' only 'b' is stored; 'id=' splits to one element, so indexing [1]
                // throws and the caller's catch ends parsing.
                val keysValues = param.split(Pattern.quote("=").toRegex()).dropLastWhile { indexOf ->
                    indexOf.isEmpty()
                }.toTypedArray()
                // [0] = key, [1] = value
                paramsKeysValues[keysValues[0]] = keysValues[1]
            }
        }

    }
}
