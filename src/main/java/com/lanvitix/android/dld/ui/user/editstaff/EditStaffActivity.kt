/*
 * Lets the user edit a staff member's admin assignment: it loads the current profile, shows it,
 * lets the user pick a staff category and a matching zone, province or institute, and then
 * submits. All edits collect in the view model's shared editStaff object, which setData, setType,
 * the @Subscribe handlers and checkBeforeManage all read and write. Province and institute lists
 * are fetched by the view model, and a picker dialog opens when its LiveData emits; the staff type
 * and zone pickers open directly on click. Each pick comes back as an RxBus event to a @Subscribe
 * handler, and the send button checks editStaff before calling manageAdmin.
 */
package com.lanvitix.android.dld.ui.user.editstaff

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer

import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.InstituteDialogFragment
import com.lanvitix.android.dld.common.dialog.ProvinceDialogFragment
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.user.editstaff.dialog.StaffTypeDialogFragment
import com.lanvitix.android.dld.ui.user.editstaff.dialog.ZoneDialogFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditStaffActivity : BaseActivity(){
    private val editStaffViewModel : EditStaffViewModel by viewModel()
    private val myPreferenceManager: MyPreferenceManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run first because every findViewById in this class needs the
        // inflated layout.
        setContentView(R.layout.activity_edit_staff)
        initActivity()
    }

    override fun init() {
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = resources.getString(R.string.edit_staff)
        // The profile arrives later on the profile LiveData, whose observer passes it to setData.
        editStaffViewModel.getProfile()
    }

    override fun setObserver() {
        editStaffViewModel.loading.observe(this,Observer<Boolean>{
            if(it) findViewById<FrameLayoutDisable>(R.id.progressBar).visibility= View.VISIBLE else findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
        })
        // "Resource:" carries a string resource id, "ONSTO" marks a session timeout
        editStaffViewModel.alertMessage.observe(this,Observer<String>{
            if(it.contains("Resource:")){
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            }else if(it.contains("ONSTO")){
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            }else{
                Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
            }
        })

        editStaffViewModel.successMessage.observe(this,Observer<String>{
            // The success text appears in the in-layout dialog panel, not a dialog fragment; its
            // close button also finishes the activity.
            showMyDialog(resources.getString(R.string.alert),it)
        })
        editStaffViewModel.profile.observe(this,Observer<ProfileH.Profile>{
            setData(it)
        })
        editStaffViewModel.provinces.observe(this, Observer {
            // Every emission of the province list opens a fresh picker; the chosen province
            // returns through onChooseProvince.
            val f = ProvinceDialogFragment.newInstance(it)
            f.show(supportFragmentManager,"")
        })
        editStaffViewModel.institutes.observe(this, Observer {
            val f = InstituteDialogFragment.newInstance(it)
            f.show(supportFragmentManager,"")
        })
    }
    override fun setViewListener() {
        findViewById<MyNoHLTextView>(R.id.btn_close).setOnClickListener {
            // Closing the panel also ends the screen, so acknowledging a success message leaves
            // the editor.
            findViewById<FrameLayout>(R.id.dialog).visibility = View.GONE
            finish()
        }

        findViewById<MyNoHLTextView>(R.id.btn_send).setOnClickListener {
            checkBeforeManage()
        }
        findViewById<MyNoHLTextView>(R.id.txt_province).setOnClickListener {
            editStaffViewModel.loadProvince()
        }

        findViewById<MyNoHLTextView>(R.id.txt_cate).setOnClickListener {
            // The hint string is passed in as the dialog's argument; the pick returns through
            // onChooseStaffType.
            val f = StaffTypeDialogFragment.newInstance(resources.getString(R.string.edtst_cate_hint))
            f.show(supportFragmentManager,"")
        }

        findViewById<MyNoHLTextView>(R.id.txt_zone).setOnClickListener {
            val f = ZoneDialogFragment.newInstance(resources.getString(R.string.edtst_zone_hint))
            f.show(supportFragmentManager,"")
        }
        findViewById<MyNoHLTextView>(R.id.txt_ins).setOnClickListener {
            editStaffViewModel.getInstitute()
        }
    }
    /**
     * Changing category clears all three codes and their labels before setType runs.
     * checkBeforeManage then blocks the send until a zone, province or institute is picked for the
     * new category. If staffName matches none of the three labels setType knows, the flags and
     * panels stay unchanged, but the codes are still cleared.
     */
    @Subscribe
    fun onChooseStaffType(event: StaffTypeDialogFragment.EventChooseStaff) {
        findViewById<MyNoHLTextView>(R.id.txt_cate).text = event.staffName
        editStaffViewModel.editStaff.zoneCode = ""
        editStaffViewModel.editStaff.provinceCode = ""
        editStaffViewModel.editStaff.instituteCode = ""
        findViewById<MyNoHLTextView>(R.id.txt_zone).text = ""
        findViewById<MyNoHLTextView>(R.id.txt_province).text = ""
        findViewById<MyNoHLTextView>(R.id.txt_ins).text = ""
        setType(event.staffName)

    }

    @Subscribe
    fun onChooseZone(event: ZoneDialogFragment.EventChooseZone) {
        // Unlike the province and institute handlers, this one writes no code field itself and
        // passes only the zone name to the view model.
        findViewById<MyNoHLTextView>(R.id.txt_zone).text = event.zoneName
        editStaffViewModel.setEditStaffZone(event.zoneName)
    }

    @Subscribe
    fun onChooseProvince(event: ProvinceDialogFragment.EventChooseProvince) {
        // The label shows province_th, while the code stored for submission is province_code.
        findViewById<MyNoHLTextView>(R.id.txt_province).text = event.province.province_th
        editStaffViewModel.editStaff.provinceCode = event.province.province_code!!
    }

    @Subscribe
    fun onChooseInstitute(event: InstituteDialogFragment.EventChooseInstitute) {
        findViewById<MyNoHLTextView>(R.id.txt_ins).text = event.institute.institutionName
        editStaffViewModel.editStaff.instituteCode = event.institute.institutionCode!!
    }
    /**
     * Turns a loaded profile into editStaff flags, codes and screen labels. A role flag is true
     * when its admin list is non-empty, and only the first entry of each list is used.
     */
    private fun setData(profile: ProfileH.Profile){
        editStaffViewModel.editStaff.isSuperAdmin= profile.superAdmin
        editStaffViewModel.editStaff.isAdminVolunteer = profile.adminVolunteer
        editStaffViewModel.editStaff.isAdminZone = profile.adminZone.size!=0
        editStaffViewModel.editStaff.isAdminProvince = profile.adminProvince.size!=0
        editStaffViewModel.editStaff.isInstitute = profile.adminInstitution.size!=0

        if(profile.adminZone.size!=0)editStaffViewModel.editStaff.zoneCode= profile.adminZone[0]
        if(profile.adminProvince.size!=0)editStaffViewModel.editStaff.provinceCode= profile.adminProvince[0]
        if(profile.adminInstitution.size!=0)editStaffViewModel.editStaff.instituteCode= profile.adminInstitution[0]

        // Zone wins over province, and province over institute. Example: adminZone ["Z1"] and
        // adminProvince ["P1"] select the zone category, and setType clears isAdminProvince, but
        // provinceCode keeps "P1".
        if(editStaffViewModel.editStaff.isAdminZone){
            // These three literals must equal the category names that setType matches and that the
            // staff type dialog sends, or the category panels will not switch.
            findViewById<MyNoHLTextView>(R.id.txt_cate).text = "เขต"
            setType("เขต")
        }else if(editStaffViewModel.editStaff.isAdminProvince){
            findViewById<MyNoHLTextView>(R.id.txt_cate).text = "จังหวัด"
            setType("จังหวัด")
        }else if(editStaffViewModel.editStaff.isInstitute){
            findViewById<MyNoHLTextView>(R.id.txt_cate).text = "หน่วยงาน"
            setType("หน่วยงาน")
        }

        // The profile holds zone codes only, so the view model's getZoneName turns the first code
        // into a display name.
        if(profile.adminZone.size!=0) findViewById<MyNoHLTextView>(R.id.txt_zone).text = editStaffViewModel.getZoneName(profile.adminZone[0])
        if(profile.adminProvinceName.size!=0) findViewById<MyNoHLTextView>(R.id.txt_province).text = profile.adminProvinceName[0]
        if(profile.adminInstitution.size!=0) findViewById<MyNoHLTextView>(R.id.txt_ins).text = profile.adminInstitutionName[0]

        // The status text depends only on the approve flag.
        if(profile.approve)findViewById<MyNoHLTextView>(R.id.txt_approve).text = resources.getString(R.string.edtst_status_approve)
        else findViewById<MyNoHLTextView>(R.id.txt_approve).text = resources.getString(R.string.edtst_status_wait)
    }
    /**
     * Each matched label leaves exactly one of the five role flags true and shows only that
     * category's picker row. An unmatched label changes nothing.
     */
    private fun setType(staffType : String){
        when(staffType){
            "จังหวัด" ->{
                editStaffViewModel.editStaff.isSuperAdmin= false
                editStaffViewModel.editStaff.isAdminVolunteer = false
                editStaffViewModel.editStaff.isAdminZone = false
                editStaffViewModel.editStaff.isAdminProvince = true
                editStaffViewModel.editStaff.isInstitute = false
                findViewById<LinearLayout>(R.id.llzone).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llprovince).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llIns).visibility = View.GONE
            }
            "เขต" ->{
                editStaffViewModel.editStaff.isSuperAdmin= false
                editStaffViewModel.editStaff.isAdminVolunteer = false
                editStaffViewModel.editStaff.isAdminZone = true
                editStaffViewModel.editStaff.isAdminProvince = false
                editStaffViewModel.editStaff.isInstitute = false
                findViewById<LinearLayout>(R.id.llzone).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llprovince).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llIns).visibility = View.GONE
            }
            "หน่วยงาน" ->{
                editStaffViewModel.editStaff.isSuperAdmin= false
                editStaffViewModel.editStaff.isAdminVolunteer = false
                editStaffViewModel.editStaff.isAdminZone = false
                editStaffViewModel.editStaff.isAdminProvince = false
                editStaffViewModel.editStaff.isInstitute = true

                findViewById<LinearLayout>(R.id.llzone).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llprovince).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llIns).visibility = View.VISIBLE
            }
        }
    }
    /**
     * The dialog is a FrameLayout inside the activity's own layout, filled in place and made
     * visible.
     */
    private fun showMyDialog(title : String, message: String){
        findViewById<MyNoHLTextView>(R.id.txt_dia_title).text = title
        findViewById<MyNoHLTextView>(R.id.txt_dia_message).text = message
        findViewById<FrameLayout>(R.id.dialog).visibility = View.VISIBLE
    }

    /**
     * Checks that the selected category's code is non-empty before submitting; with no category
     * flag set, it submits without any code check.
     */
    private fun checkBeforeManage(){
        // Flags are checked in the same zone, province, institute order as in setData, so only the
        // first true flag decides which code must be present.
        if(editStaffViewModel.editStaff.isAdminZone){
            if(editStaffViewModel.editStaff.zoneCode.isNotEmpty()){
                editStaffViewModel.manageAdmin()
            }else{
                Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            }
        }else if(editStaffViewModel.editStaff.isAdminProvince){
            if(editStaffViewModel.editStaff.provinceCode.isNotEmpty()){
                editStaffViewModel.manageAdmin()
            }else{
                Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            }
        }else if(editStaffViewModel.editStaff.isInstitute){
            if(editStaffViewModel.editStaff.instituteCode.isNotEmpty()){
                editStaffViewModel.manageAdmin()
            }else{
                Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            }
        }else{
            // This branch covers editStaff with none of the three category flags set, such as a
            // profile with empty admin lists before any category is picked.
            editStaffViewModel.manageAdmin()
        }
    }
}
