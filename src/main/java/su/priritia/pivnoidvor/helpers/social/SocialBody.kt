/*
 * Holds the profile fields returned by a social sign-in, filled through a builder.
 */
package su.priritia.pivnoidvor.helpers.social

class SocialBody {
    var email: String? = null
    var name: String? = null
    var surname: String? = null
    var socialId: String? = null

    /**
     * The inner builder writes straight into its enclosing instance, and build returns that same
     * object, so later setter calls still change it.
     */
    inner class Builder {

        fun email(email: String?) = apply { this@SocialBody.email = email }

        fun name(name: String?) = apply { this@SocialBody.name = name }

        fun surname(surname: String?) = apply { this@SocialBody.surname = surname }

        fun socialId(id: String?) = apply { this@SocialBody.socialId = id }

        fun build() = this@SocialBody
    }

    companion object {
        fun builder() = SocialBody().Builder()
    }

}
