/*
 * Builds the developer settings dialog entirely in code. Section headers and rows are appended to
 * a vertical LinearLayout, which is wrapped in a ScrollView inside an AlertDialog. Rows with
 * values show a spinner whose choice is only stored until the row itself is tapped. The test-flag
 * section keeps a switch and a radio group in step and writes a three-state override through
 * DeveloperSettingsHelper. Small helpers open an adapter's panel by reflection and copy text to
 * the clipboard.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.debug

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toPx
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import java.util.Locale

/**
 * The developer settings, opened from either suite's menu: the fake country, the test flag
 * override and the networks' own debugging tools.
 */
internal object DeveloperSettingsScreen {
    fun showIn(activity: Activity, @Suppress("UNUSED_PARAMETER") isLoomit: Boolean) {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        content.addTitle("Country")
        // Choosing a code in the spinner only stores it; tapping the row applies it. For example,
        // pick FR and tap, and setFakeCountryCode receives "FR" while the row's text2 subtitle
        // becomes FR. An empty entry is placed first, so it is the value passed if the row is
        // tapped before another pick.
        content.addClickableListItem(
            title = "Fake country",
            subtitle = DeveloperSettingsHelper.customCountryCode ?: "Not set",
            onSpinnerSelected = { view, code ->
                DeveloperSettingsHelper.setFakeCountryCode(code)
                view.findViewById<TextView>(R.id.text2)!!.text = code ?: "Not set"
            },
            values = setOf("") + Locale.getISOCountries(),
        )
        content.addTitle("Test mode")
        content.addTestModeOverrideSection()
        content.addTitle("Networks' tools")
        // With an empty value set no spinner is shown, and a tap just runs the lambda, ignoring
        // the null value.
        content.addClickableListItem("MAX Mediation Debugger", "AppLovin MAX", { DeveloperSettingsHelper.openMaxMediationDebugger(activity) }, emptySet())
        content.addClickableListItem("MAX Creative Debugger", "AppLovin MAX", { DeveloperSettingsHelper.openCreativeDebugger(activity) }, emptySet())
        content.addClickableListItem("LevelPlay Integration Helper", "LevelPlay", { DeveloperSettingsHelper.openMelveLixIntegrationHelper(activity) }, emptySet())
        content.addClickableListItem("LevelPlay Test Suite", "LevelPlay", { DeveloperSettingsHelper.openMelveLixTestSuite(activity) }, emptySet())
        content.addClickableListItem("FairBid Test Suite", "FairBid", { DeveloperSettingsHelper.openFairbidTestSuite(activity) }, emptySet())
        // The subtitle is the id found by getGoogleAppId, or a fixed label when that returns null.
        content.addClickableListItem(
            "Google Ad Inspector",
            activity.getGoogleAppId() ?: "No Google app id",
            { DeveloperSettingsHelper.openGoogleAdInspector(activity) },
            emptySet(),
        )
        // The spinner lists partner names from the network repository, with duplicates dropped by
        // toSet. The name stored when the row is tapped goes to the dashboard call.
        content.addClickableListItem(
            title = "AppHarbr Integration Dashboard",
            subtitle = "Ad SDK",
            onSpinnerSelected = { _, adSdk -> DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(adSdk) },
            values = ServiceLocator.x3mNetworkRepository.value.getPartners().map { it.name }.toSet(),
        )
        content.addClickableListItem("Yandex Debug Panel", "Yandex", {
            // The panel is there only with the Yandex adapter.
            runCatching { activity.openYandexDebugPanel() }
        }, emptySet())
        // The ScrollView lets the long row list scroll inside the dialog; the OK button has no
        // listener, so it only dismisses.
        AlertDialog.Builder(activity)
            .setTitle("Developer settings")
            .setView(ScrollView(activity).apply { addView(content) })
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * Appends a header row with a title, a subtitle and a switch, and below it a radio group that is
 * visible only while an override is set. The switch turns the override on or off, and the radios
 * choose the forced value.
 */
internal fun LinearLayout.addTestModeOverrideSection() {
    // Null means no override, while true or false is the forced value. It is read once, so the
    // widgets start from the value held when the section is built.
    val overrideTestMode = DeveloperSettingsHelper.overrideTestMode
    val hasOverride = overrideTestMode != null

    val overrideSection = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(8.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
    }

    val headerRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        val typedValue = android.util.TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    val textContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 lets the text column fill the space the switch leaves, keeping
        // the switch at the row's end.
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
    }

    val titleTextView = TextView(context).apply {
        text = "Override Test Flag"
        setTextAppearance(android.R.style.TextAppearance_Medium)
        setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
    }
    textContainer.addView(titleTextView)

    val subtitleTextView = TextView(context).apply {
        text = "Enable to override the test flag. Reopen the app for changes to take effect"
        setTextAppearance(android.R.style.TextAppearance_Small)
        setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
    }
    textContainer.addView(subtitleTextView)

    val forceOnRadioButton = RadioButton(context).apply {
        text = "Force Test Mode ON"
        setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
        id = View.generateViewId()
        // Initial checks are made before the group listener exists, so building the section writes
        // nothing and shows no toast. With no override, neither radio starts checked.
        isChecked = overrideTestMode == true
    }

    val forceOffRadioButton = RadioButton(context).apply {
        text = "Force Test Mode OFF"
        setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
        id = View.generateViewId()
        isChecked = overrideTestMode == false
    }

    val radioGroup = RadioGroup(context).apply {
        orientation = RadioGroup.VERTICAL
        setPadding(32.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
        visibility = if (hasOverride) View.VISIBLE else View.GONE

        addView(forceOnRadioButton)
        addView(forceOffRadioButton)

        // Each radio pick is saved at once; the toast notes that it applies only after the app is
        // reopened.
        setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                forceOnRadioButton.id -> {
                    DeveloperSettingsHelper.setOverrideTestMode(true)
                    Toast.makeText(
                        context,
                        "Test flag will be forced ON. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                forceOffRadioButton.id -> {
                    DeveloperSettingsHelper.setOverrideTestMode(false)
                    Toast.makeText(
                        context,
                        "Test flag will be forced OFF. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    val toggleSwitch = Switch(context).apply {
        // Set before the listener is attached, so the initial state does not fire it.
        isChecked = hasOverride
        setOnCheckedChangeListener { _, isChecked ->
            radioGroup.visibility = if (isChecked) View.VISIBLE else View.GONE

            // Turning the switch on with no radio checked (id -1) defaults to forcing ON;
            // otherwise the earlier radio choice is written again. Turning it off writes null but
            // keeps the radio checked. For example, with OFF picked, switching off and then on
            // writes false.
            if (isChecked) {
                if (radioGroup.checkedRadioButtonId == -1) {
                    forceOnRadioButton.isChecked = true
                    DeveloperSettingsHelper.setOverrideTestMode(true)
                    Toast.makeText(
                        context,
                        "Override enabled. Test flag will be forced ON. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    DeveloperSettingsHelper.setOverrideTestMode(radioGroup.checkedRadioButtonId == forceOnRadioButton.id)
                }
            } else {
                DeveloperSettingsHelper.setOverrideTestMode(null)
                Toast.makeText(
                    context,
                    "Override disabled. Using default test flag behavior. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    headerRow.addView(textContainer)
    headerRow.addView(toggleSwitch, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        gravity = Gravity.CENTER_VERTICAL
    })

    overrideSection.addView(headerRow)
    overrideSection.addView(radioGroup)

    addView(overrideSection)
}

/**
 * Adds a padded section header in the custom background colour with on-background text.
 */
private fun LinearLayout.addTitle(title: String) {
    val titleView = TextView(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background_custom))
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
        text = title
    }
    addView(titleView)
}

/**
 * Reads the Google ads application id metadata through the package manager service; the result is
 * nullable.
 */
private fun Context.getGoogleAppId() =
    ServiceLocator.packageManagerService.value.getAppInfoMetaDataFrom(this, "com.google.android.gms.ads.APPLICATION_ID")

// Calls the Yandex adapter's debug panel through reflection.
private fun Activity.openYandexDebugPanel() {
    // The method is static, so it is invoked with a null receiver and this activity as its
    // Context. A missing class or method throws, and the caller's runCatching absorbs that.
    Class.forName("com.drabenex.caldedex.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, this)
}

/**
 * Overload for rows that ignore the row view and the stored value; crossinline lets onClick be
 * captured inside the wrapping lambda.
 */
private inline fun LinearLayout.addClickableListItem(
    title: String,
    subtitle: String,
    crossinline onClick: () -> Unit,
    values: Set<String>
) = addClickableListItem(
    title = title,
    subtitle = subtitle,
    onSpinnerSelected = { _, _ -> onClick() },
    values = values
)

/**
 * The callback gets the inflated row and the stored value. That value starts as the first element,
 * becomes whatever the spinner last reported, and is null when values is empty.
 */
private fun LinearLayout.addClickableListItem(
    title: String,
    subtitle: String,
    onSpinnerSelected: (((View, String?) -> Unit)),
    values: Set<String>
) {
    val view = View.inflate(context, com.drabenex.caldedex.core.R.layout.com_weldedor_simple_list_item, null)
    val titleTextView = view.findViewById<TextView>(com.drabenex.caldedex.core.R.id.text1)!!.apply {
        text = title
        setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
    }
    val subtitleTextView =
        view.findViewById<TextView>(com.drabenex.caldedex.core.R.id.text2)!!.apply {
            text = subtitle
            setTextColor(ContextCompat.getColor(context, com.drabenex.caldedex.core.R.color.com_weldedor_color_on_background))
        }

    val typedValue = android.util.TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    view.setBackgroundResource(typedValue.resourceId)

    var currentValue: String? = values.firstOrNull()

    if (values.isNotEmpty()) {
        view.findViewById<Spinner>(com.drabenex.caldedex.core.R.id.spinner)!!.apply {
            visibility = View.VISIBLE
            // toList keeps the set's iteration order, so a spinner position maps back to the same
            // element through elementAtOrNull.
            val arrayAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                values.toList()
            )
            adapter = arrayAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    currentValue = values.elementAtOrNull(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    view.setOnClickListener {
        onSpinnerSelected(view, currentValue)
    }
    addView(view)
}

/**
 * Puts text on the clipboard as plain text under a fixed label, replacing the current primary
 * clip.
 */
internal fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val finalTitle = "Copied Text"
    val clip = ClipData.newPlainText(finalTitle, text)
    clipboard.setPrimaryClip(clip)

    // Only show a toast for Android 12L (API level 32) and lower.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(this, "'$finalTitle' copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
