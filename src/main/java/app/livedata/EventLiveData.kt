/*
 * Filters values before they reach MutableLiveData: when allowNullValue is false, setValue and
 * postValue both ignore null, so observers keep the last non-null value. The private constructor
 * makes the builder the only way to create one.
 */
package app.livedata

import androidx.lifecycle.MutableLiveData

/** MutableLiveData that drops null values unless built with setAllowNullValue(true). */
class EventLiveData<T> private constructor(private val allowNullValue: Boolean) : MutableLiveData<T>() {

    override fun setValue(value: T?) {
        if (value != null || allowNullValue) super.setValue(value)
    }

    override fun postValue(value: T?) {
        if (value != null || allowNullValue) super.postValue(value)
    }

    class EventLiveDataBuilder<T> {
        /**
         * Defaults to true, so create() with no setter call keeps null values.
         */
        private var allowNullValue = true

        fun setAllowNullValue(allow: Boolean): EventLiveDataBuilder<T> = apply { allowNullValue = allow }

        fun create(): EventLiveData<T> = EventLiveData(allowNullValue)
    }
}
