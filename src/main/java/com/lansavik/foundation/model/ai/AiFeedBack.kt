/*
 * Converts thumbs-up/down feedback between a Boolean, a Long code (2 up, 1 down) and a string,
 * where each of() returns null for null input.
 */
package com.lansavik.foundation.model.ai

import kotlin.jvm.JvmStatic

enum class AiFeedBack(val value: Boolean) {
	ThumbsUp(true),
	ThumbsDown(false);

	fun toLong(): Long {
		return if (value) 2 else 1
	}

	companion object {
        @JvmStatic
        fun of(value: String?): AiFeedBack? {
            return value?.let {
                // Matching ignores case, and every other non-null string, even an empty one,
                // becomes ThumbsDown.
                if (it.equals("up", true))
                    ThumbsUp
                else
                    ThumbsDown
            }
        }

        @JvmStatic
		fun of(value: Long?): AiFeedBack? {
			return value?.let {
				// Codes other than 1 and 2 give null.
				when(it) {
					2L -> ThumbsUp
					1L -> ThumbsDown
					else -> null
				}
			}
		}

		fun of(reaction: Boolean?): AiFeedBack? {
			return reaction?.let {
				if (it) {
					ThumbsUp
				} else {
					ThumbsDown
				}
			}
		}
	}
}
