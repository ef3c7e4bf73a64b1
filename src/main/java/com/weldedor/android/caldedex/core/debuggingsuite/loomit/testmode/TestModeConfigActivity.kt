/*
 * Builds a form of switches and text fields from the stored test load params and writes them back
 * through DeveloperSettingsHelper. The test mode switch saves on each toggle; the develop mode
 * switch and every field are saved only by Save. The fields are kept in a map by key, which text
 * and long read back, turning blank or unparsable entries into null. Clear wipes the stored params
 * and empties the fields but leaves both switches as they are.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.Toast
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar

/**
 * Sets up the test-mode ads: whether they are on, the timing of each of their events in
 * milliseconds, and the errors they fail with. The values are the ones DeveloperSettingsHelper
 * keeps, under its keys.
 */
class TestModeConfigActivity : Activity() {
    /**
     * Keeps the order fields are added: time keys, then code keys, then name keys. The getValue
     * call in text throws for a key not added here, so every key Save reads must be in those
     * lists.
     */
    private val fields = LinkedHashMap<String, EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite)
        title = "Test mode"
        // Stored values by key; a key with no value gives an empty field.
        val params = DeveloperSettingsHelper.getTestLoadParams()
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val enabled = Switch(this).apply {
            text = "Test mode ads"
            isChecked = DeveloperSettingsHelper.testModeEnabled
            // Saved at once on each toggle, unlike the rest of the form.
            setOnCheckedChangeListener { _, isChecked -> DeveloperSettingsHelper.setTestModeEnabled(isChecked) }
        }
        form.addView(enabled)
        val developMode = Switch(this).apply {
            text = "Develop mode"
            // Counts as on only for the exact string "true"; a missing or other value shows it
            // off.
            isChecked = params["develop_mode"] == "true"
        }
        form.addView(developMode)
        (TIME_KEYS + CODE_KEYS + NAME_KEYS).forEach { key ->
            val field = EditText(this).apply {
                hint = key
                setText(params[key].orEmpty())
                // Time and code keys get number input; name keys take free text.
                if (key !in NAME_KEYS) inputType = InputType.TYPE_CLASS_NUMBER
            }
            fields[key] = field
            form.addView(field)
        }
        form.addView(Button(this).apply {
            text = "Save"
            setOnClickListener {
                // Each field is saved as it reads now, so a blank one goes in as null. load_time
                // "1500" becomes 1500L, while present_error_code "3000000000" overflows Int, so
                // toIntOrNull makes it null.
                DeveloperSettingsHelper.saveTestLoadParams(
                    loadTime = long("load_time"),
                    expirationTime = long("expiration_time"),
                    openTime = long("open_time"),
                    showTime = long("show_time"),
                    impressionTime = long("impression_time"),
                    clickTime = long("click_time"),
                    closeTime = long("close_time"),
                    rewardTime = long("reward_time"),
                    exceptionTime = long("exception_time"),
                    loadErrorCode = text("load_error_code")?.toIntOrNull(),
                    loadErrorName = text("load_error_name"),
                    presentErrorCode = text("present_error_code")?.toIntOrNull(),
                    presentErrorName = text("present_error_name"),
                    developMode = developMode.isChecked,
                    presentErrorAdFormat = text("present_error_ad_format"),
                )
                // Shown once the save call returns; the values are not checked first.
                Toast.makeText(this@TestModeConfigActivity, "Saved", Toast.LENGTH_SHORT).show()
            }
        })
        form.addView(Button(this).apply {
            text = "Clear"
            setOnClickListener {
                // The switches keep their positions, so test mode stays as last toggled.
                DeveloperSettingsHelper.clearTestLoadParams()
                fields.values.forEach { it.setText("") }
            }
        })
        setContentView(ScrollView(this).apply { addView(form) })
    }

    /** A blank field stands for no value. */
    private fun text(key: String): String? = fields.getValue(key).text.toString().trim().ifEmpty { null }

    /**
     * Unparsable or out-of-range text gives null, the same as a blank field; " 250 " is trimmed
     * first and gives 250L.
     */
    private fun long(key: String): Long? = text(key)?.toLongOrNull()

    companion object {
        // The order of these lists is the order of the fields on screen.
        private val TIME_KEYS = listOf(
            "load_time", "expiration_time", "open_time", "show_time", "impression_time",
            "click_time", "close_time", "reward_time", "exception_time",
        )
        private val CODE_KEYS = listOf("load_error_code", "present_error_code")
        private val NAME_KEYS = listOf("load_error_name", "present_error_name", "present_error_ad_format")

        fun launch(context: Context) {
            context.startActivity(Intent(context, TestModeConfigActivity::class.java))
        }
    }
}
