/*
 * Holds game-wide settings as properties of one singleton, each read and written through a
 * boolean, int, long or string delegate from SPFDelegate with the default shown beside it.
 * initStoryConfig copies remote story promotion settings into these properties, and
 * isShowStoryEditFloatIcon later reads them to decide per theme whether the floating icon appears.
 * getTip turns the stored tips text into a single message, and getResIdByName maps a stored block
 * background name to a drawable.
 */
package com.obtetro.coloringbynumber.tools

import com.obtetro.coloringbynumber.database.StoryPromotionConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import six.secai.gongju.R
import java.util.Random
import kotlin.jvm.JvmStatic

object GameConfig : SPFDelegate() {

    /**
     * Name this object gives SPFDelegate for the store behind the delegated properties below.
     */
    override fun getSharedPreferencesName(): String = "game_config_spf"

    @JvmStatic
    var reportEventBeatHeart: Boolean by boolean(false)

    @JvmStatic
    var hideFinishPic: Boolean by boolean(false)

    /**
     * Android resource ids can differ between builds, so a stored id may point at the wrong
     * drawable. blockResName keeps the name instead, and getResIdByName resolves it at run time.
     */
    @Deprecated("更新版本后,id值会变", ReplaceWith("blockResName"))
    var blockBgRes: Int by int(R.drawable.grayblock)

    @JvmStatic
    var blockResName: String by string("grayblock")

    /**
     * Null and unknown names both fall back to grayblock, which matches blockResName's default. A
     * stale or empty stored name therefore still yields an existing drawable.
     */
    @JvmStatic
    fun getResIdByName(resName: String?): Int {
        return when (resName) {
            "purple" -> R.drawable.purple
            "grayblock" -> R.drawable.grayblock
            "blue" -> R.drawable.blue
            "gray" -> R.drawable.gray
            "pink" -> R.drawable.pink
            "green" -> R.drawable.green
            else -> R.drawable.grayblock
        }
    }

    @JvmStatic
    var firstInitBlocBgkRes: Boolean by boolean(true)

    /**
     * 长按调色是否会修改色卡选中
     */
    @JvmStatic
    var longPressColorChange: Boolean by boolean(true)

    @JvmStatic
    var ageIndex: Int by int(-1)

    @JvmStatic
    var longPressSelColorIndex: Int by int()

    @JvmStatic
    var showLongPressToastColorNum: Int by int(5)

    @JvmStatic
    var downLoadDYOmTime: Int by int(480)

    @JvmStatic
    var installMillis: Long by long()

    @JvmStatic
    var hasShowJoinUsWindow: Boolean by boolean()

    @JvmStatic
    var joinUsGiftOwned: Int by int()

    @JvmStatic
    var showBonusFragment: Boolean by boolean()

    /**
     * 提示语，多条之间用 ^ 分隔
     */
    @JvmStatic
    var tips: String? by string()

    /**
     * story作品相关
     */
    @JvmStatic
    var storyEditFloatIconEnabled: Boolean by boolean()

    @JvmStatic
    var storyEditFloatIconDownLoadUrl: String? by string()

    @JvmStatic
    var storyEditFloatIconLocation: String? by string()

    @JvmStatic
    var storyEditFloatIconUrl: String? by string()

    @JvmStatic
    var storyHomePopImg: String? by string()

    @JvmStatic
    var storyHomePopEnabled: Boolean by boolean()

    @JvmStatic
    var storyHomePopDownLoadUrl: String? by string()

    @JvmStatic
    var storyHomeStoryUrl: String? by string()

    @JvmStatic
    var showStoryPaintToast: Boolean by boolean(true)

    /**
     * 记录最新的timeStamp
     */
    @JvmStatic
    var latestTimestamp: Long by long()

    @JvmStatic
    var isFirstInitServerRes: Boolean by boolean(true)
    @JvmStatic
    var isInitLocalData: Boolean by boolean()

    @JvmStatic
    var isInitNewBiePic: Boolean by boolean()

    @JvmStatic
    var isNewUserForNewPicInterface: Boolean by boolean(false)

    /**
     * 上次使用的老图日期
     */
    @JvmStatic
    var lastReUseOldPicDate: String? by string()

    @JvmStatic
    fun initStoryConfig(storyPromotionConfig: StoryPromotionConfig?) {
        // A null config returns without writing anything, so the previously stored promotion
        // values stay in effect. Otherwise all eight fields are overwritten with whatever the
        // config holds.
        if (storyPromotionConfig != null) {
            storyEditFloatIconDownLoadUrl = storyPromotionConfig.download_url
            storyEditFloatIconEnabled = storyPromotionConfig.float_icon_enabled
            storyEditFloatIconLocation = storyPromotionConfig.float_icon_location
            storyEditFloatIconUrl = storyPromotionConfig.float_icon_img
            storyHomePopImg = storyPromotionConfig.home_popup_img
            storyHomePopEnabled = storyPromotionConfig.home_popup_enabled
            storyHomePopDownLoadUrl = storyPromotionConfig.home_popup_download_url
            storyHomeStoryUrl = storyPromotionConfig.story_url
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getTip(default: String = "一时涂色一时爽，一直涂色一直爽"): String {
        val tips = this.tips
        if (tips.isNullOrEmpty()) {
            return default
        }
        return if (tips.contains("^")) {
            // For "a^b^c", split gives three pieces and nextInt(3) picks index 0, 1 or 2. A
            // leading, trailing or doubled ^ produces an empty piece, and that piece can be
            // returned.
            val split = tips.split("^")
            val r = Random()
            val randomIndex = r.nextInt(split.size)
            split[randomIndex]
        } else {
            tips
        }
    }

    /**
     * 是否显示story编辑浮动icon
     */
    @JvmStatic
    fun isShowStoryEditFloatIcon(themeId: String): Boolean {
        // A disabled flag or an empty location hides the icon whatever themeId is.
        if (!storyEditFloatIconEnabled) {
            return false
        }

        val switchLocation = storyEditFloatIconLocation
        if (switchLocation.isNullOrEmpty()) {
            return false
        }
        // The whole location string is tested first as a case-insensitive match, so a single theme
        // id needs no comma.
        if (themeId.equals(switchLocation, ignoreCase = true)) {
            return true
        } else {
            // Pieces are compared without trimming, so a location of "a, b" holds " b" and does
            // not match themeId "b". Text that has neither an exact match nor a comma returns
            // false.
            if (switchLocation.contains(",")) {
                val list = switchLocation.split(",")
                for (i in list) {
                    if (themeId.equals(i, ignoreCase = true)) {
                        return true
                    }
                }
            } else {
                return false
            }
        }
        return false
    }
}
