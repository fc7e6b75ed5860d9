/*
 * Maps numeric avatar ids to drawable resource ids and picks a fallback avatar by id range. A
 * companion init block fills a list of id-to-drawable pairs and then turns it into a lookup map,
 * which both public functions read. Ids 1 to 21 and 100 to 119 have drawables.
 */
package su.priritia.pivnoidvor.helpers

import su.priritia.pivnoidvor.R

class UserImageHelper {

    companion object {

        /**
         * Ids below this value count as the male range, and ids from it up to 200 as the female
         * range in defaultResource.
         */
        private const val GENDER_BOUND = 100
        private const val MALE_AVATAR_COUNT = 21
        private const val FEMALE_AVATAR_COUNT = 20

        /**
         * Both default ids are keys in the list built by initList, so defaultResource never yields
         * null while that list keeps them.
         */
        private const val DEFAULT_MALE_IMAGE_ID = 1
        private const val DEFAULT_FEMALE_IMAGE_ID = 101

        private lateinit var resourceList: List<Pair<Int, Int>>
        private lateinit var idResourceMap: Map<Int, Int>

        /**
         * Runs on first use of the companion. initList must run before initMap because the map is
         * built from the list, and reading an unset lateinit property throws.
         */
        init {
            initList()
            initMap()
        }

        /**
         * Returns null for any id without an entry, for example 50 or 120.
         */
        fun getResourceById(imageId: Int): Int? {
            return idResourceMap[imageId]
        }

        //starts with 1
        fun defaultResource(imageId: Int) =
            when {
                // Ids 1 to 99 give the male default and ids 100 to 200 give the female default, so
                // 150 yields the drawable of id 101. Ids of 0 or below fall to the third branch
                // and also get the male default, while ids above 200 get the female one.
                imageId in 1 until GENDER_BOUND -> getResourceById(DEFAULT_MALE_IMAGE_ID)
                imageId in GENDER_BOUND until GENDER_BOUND * 2 + 1 -> getResourceById(
                    DEFAULT_FEMALE_IMAGE_ID
                )
                imageId < GENDER_BOUND -> getResourceById(
                    DEFAULT_MALE_IMAGE_ID
                )
                else -> getResourceById(
                    DEFAULT_FEMALE_IMAGE_ID
                )
            }

        private fun initMap() {
            idResourceMap = resourceList.toMap()
        }

        private fun initList() {
            resourceList = listOf(
                1 to R.drawable.avatar_1,
                2 to R.drawable.avatar_2,
                3 to R.drawable.avatar_3,
                4 to R.drawable.avatar_4,
                5 to R.drawable.avatar_5,
                6 to R.drawable.avatar_6,
                7 to R.drawable.avatar_7,
                8 to R.drawable.avatar_8,
                9 to R.drawable.avatar_9,
                10 to R.drawable.avatar_10,
                11 to R.drawable.avatar_11,
                12 to R.drawable.avatar_12,
                13 to R.drawable.avatar_13,
                14 to R.drawable.avatar_14,
                15 to R.drawable.avatar_15,
                16 to R.drawable.avatar_16,
                17 to R.drawable.avatar_17,
                18 to R.drawable.avatar_18,
                19 to R.drawable.avatar_19,
                20 to R.drawable.avatar_20,
                21 to R.drawable.avatar_21,

                100 to R.drawable.avatar_100,
                101 to R.drawable.avatar_101,
                102 to R.drawable.avatar_102,
                103 to R.drawable.avatar_103,
                104 to R.drawable.avatar_104,
                105 to R.drawable.avatar_105,
                106 to R.drawable.avatar_106,
                107 to R.drawable.avatar_107,
                108 to R.drawable.avatar_108,
                109 to R.drawable.avatar_109,
                110 to R.drawable.avatar_110,
                111 to R.drawable.avatar_111,
                112 to R.drawable.avatar_112,
                113 to R.drawable.avatar_113,
                114 to R.drawable.avatar_114,
                115 to R.drawable.avatar_115,
                116 to R.drawable.avatar_116,
                117 to R.drawable.avatar_117,
                118 to R.drawable.avatar_118,
                119 to R.drawable.avatar_119
            )
        }
    }

}
