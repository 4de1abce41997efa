/*
 * Registration screen that validates a sign-up form and hands it to RegisterViewModel, then reacts
 * to the view model's LiveData outputs. Loading, alert, success and login results drive the
 * progress bar, toasts, a success dialog and navigation. Address entry is a cascade. Buttons ask
 * the view model for provinces, districts or sub-districts, each emitted list opens a picker
 * dialog, and the @Subscribe handlers write the chosen item back into the fields and into
 * registerViewModel.addressProfile. A district can only be requested after a province is shown,
 * and a sub-district only after both are shown.
 */
package com.lanvitix.android.dld.ui.user.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.DistrictDialogFragment
import com.lanvitix.android.dld.common.dialog.ProvinceDialogFragment
import com.lanvitix.android.dld.common.dialog.SubDistrictDialogFragment
import com.lanvitix.android.dld.common.dialog.SuccessDialogFragment
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_register.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity: BaseActivity() {
    private val registerViewModel: RegisterViewModel by viewModel()
    private val myPreferenceManager: MyPreferenceManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initActivity()
    }

    override fun init() {
        txt_toolbar_title.text = resources.getString(R.string.register)
    }

    override fun setObserver() {
        registerViewModel.loading.observe(this) {
            if (it) progressBar.visibility = View.VISIBLE else progressBar.visibility = View.GONE
        }
        // Three kinds of alert are told apart. A "Resource:" message is mapped to a string
        // resource id by FunctionUtil, an "ONSTO" message goes to the session timeout handler, and
        // anything else is toasted as is.
        registerViewModel.alertMessage.observe(this) { msg ->
            if (msg.contains("Resource:")) {
                Toast.makeText(this,getString(FunctionUtil.getResourceIdFromViewModel(msg)),Toast.LENGTH_SHORT).show()
            } else {
                // "ONSTO" marks an expired session; the text after it goes to the timeout handler
                if (msg.contains("ONSTO")) {
                    appUtil.sessionTimeOut(this, msg.substringAfter("ONSTO"))
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
        registerViewModel.successMessage.observe(this) {
            // The emitted value is ignored, so every successMessage emission opens a new dialog
            // with the fixed success text.
            SuccessDialogFragment.newInstance(resources.getString(R.string.regis_success),"",resources.getString(R.string.ok),this).show(supportFragmentManager,"")
        }
        registerViewModel.loginSuccess.observe(this) { loginType ->
            myPreferenceManager.loginType = loginType
            startActivity(Intent(this, MainActivity::class.java))
            // finishAffinity closes this activity and the ones below it in the task, so Back from
            // MainActivity does not return to registration.
            finishAffinity()
        }
        // Each emitted list opens a fresh picker dialog. A result arrives later as a bus event
        // handled by the matching @Subscribe method below.
        registerViewModel.provinces.observe(this) {
            ProvinceDialogFragment.newInstance(it).show(supportFragmentManager,"")
        }
        registerViewModel.districts.observe(this) {
            DistrictDialogFragment.newInstance(it).show(supportFragmentManager,"")
        }
        registerViewModel.subDistricts.observe(this) {
            SubDistrictDialogFragment.newInstance(it).show(supportFragmentManager,"")
        }

    }

    override fun setViewListener() {
        btn_register.setOnClickListener {
            checkRegister()
        }
        btn_province.setOnClickListener {
            registerViewModel.loadProvince()
        }
        btn_district.setOnClickListener {
            // A district is requested only once a province name is shown, which only
            // onChooseProvince sets.
            if (!txt_province.text.isNullOrEmpty()) registerViewModel.loadDistrict()
        }
        btn_sub_district.setOnClickListener {
            // A sub-district needs both a province and a district shown first, keeping the cascade
            // in order.
            if (!txt_province.text.isNullOrEmpty() && !txt_district.text.isNullOrEmpty()) registerViewModel.loadSubDistrict()
        }
    }

    @Subscribe
    fun onChooseProvince(event: ProvinceDialogFragment.EventChooseProvince) {
        // Picking a province clears every level below it, both on screen and in addressProfile.
        // This stops an old district or sub-district code from being submitted with the new
        // province.
        txt_province.text = event.province.province_th
        txt_district.text = ""
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        txt_district.isEnabled = true
        // Sub-district stays disabled until a district is picked, even if one was picked under the
        // previous province.
        txt_sub_district.isEnabled = false
        txt_district.hint = getString(R.string.regis_district_hint)
        // The !! calls throw if the chosen province has a null code or name.
        registerViewModel.addressProfile.province_code = event.province.province_code!!
        registerViewModel.addressProfile.province_th = event.province.province_th!!
        registerViewModel.addressProfile.district_code = ""
        registerViewModel.addressProfile.district_th = ""
        registerViewModel.addressProfile.subDistrict_th = ""
        registerViewModel.addressProfile.subDistrict_code = ""
    }

    @Subscribe
    fun onChooseDistrict(event: DistrictDialogFragment.EventChooseDistrict) {
        txt_district.text = event.district.district_th
        // Only the levels below the district are cleared. The province set earlier is kept.
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        txt_sub_district.isEnabled = true
        txt_sub_district.hint = getString(R.string.regis_sub_district_hint)
        registerViewModel.addressProfile.district_code = event.district.district_code!!
        registerViewModel.addressProfile.district_th = event.district.district_th!!
        registerViewModel.addressProfile.subDistrict_th = ""
        registerViewModel.addressProfile.subDistrict_code = ""
    }

    @Subscribe
    fun onChooseSubDistrict(event: SubDistrictDialogFragment.EventChooseSubDistrict) {
        // The whole addressProfile is replaced by the event's object, so its province and district
        // values now come from the event rather than from the earlier handlers.
        registerViewModel.addressProfile = event.addressProfile
        txt_sub_district.text = event.addressProfile.subDistrict_th
        txt_zipcode.setText(event.addressProfile.postal_code)
    }

    /**
     * The checks run in a fixed order and the first failure shows one toast and stops. The order
     * is: username and both passwords filled, a filled PID being valid, the rest of the form
     * filled, email format, no Thai characters, matching passwords, then length.
     */
    private fun checkRegister() {
        if (FunctionUtil.isFilled(txt_username,txt_password,txt_confirm_password)) {
            // The PID is optional and is only validated when it is filled.
            if (FunctionUtil.isFilled(txt_pid)) {
                if (!FunctionUtil.checkValidPersonalId(txt_pid.text.toString())) {
                    Toast.makeText(this,getString(R.string.alert_pid),Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // txt_address is not among the required fields, so it may be submitted empty.
            if (FunctionUtil.isFilled(txt_firstname,txt_lastname,txt_tel,txt_province,txt_district,txt_sub_district,txt_zipcode)) {
                if (FunctionUtil.isEmailValid(txt_username.text.toString())) {
                    if (!FunctionUtil.containThai(txt_password.text.toString()) && !FunctionUtil.containThai(txt_username.text.toString())) {
                        if (txt_password.text.toString() == txt_confirm_password.text.toString()) {
                            // With matching passwords "abc12345", the length is 8 and passes.
                            // "abc1234" has length 7 and shows alert_pass_len. The !! throws if
                            // text is null.
                            if (txt_password.text?.length!! >= 8) {
                                // Province, district and sub-district names are not passed here.
                                // Only the zipcode text goes in, while the picked codes stay in
                                // registerViewModel.addressProfile.
                                registerViewModel.register(
                                    txt_username.text.toString(),
                                    txt_password.text.toString(),
                                    txt_firstname.text.toString(),
                                    txt_lastname.text.toString(),
                                    txt_tel.text.toString(),
                                    txt_pid.text.toString(),
                                    txt_address.text.toString(),
                                    txt_zipcode.text.toString()
                                )
                            } else {
                                Toast.makeText(this,getString(R.string.alert_pass_len),Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this,getString(R.string.alert_con_pass),Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this,getString(R.string.alert_char),Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this,getString(R.string.alert_email),Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this,getString(R.string.alert_fill),Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this,getString(R.string.alert_req),Toast.LENGTH_SHORT).show()
        }
    }
}
