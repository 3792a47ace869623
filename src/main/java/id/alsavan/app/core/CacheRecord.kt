/*
 * Room table row holding a JSON string under a unique text key.
 */
package id.alsavan.app.core

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CacheRecord(@PrimaryKey val key: String, val json: String)
