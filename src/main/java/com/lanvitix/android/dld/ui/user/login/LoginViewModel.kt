/*
 * Runs sign-in for password, Facebook, Google and LINE accounts, plus a local guest mode. Each
 * social flow first fills its own entity field with the provider's profile, then calls login with
 * only that provider's id. If the server answers that the social account is new, registerId
 * registers it from that entity and logs in again. A successful login sends the stored GCM token,
 * then writes the profile back with the chosen avatar, saves it through commonRepository and posts
 * the login type to loginSuccess. _loading and onApiError come from BaseViewModel.
 */
package com.lanvitix.android.dld.ui.user.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.linesdk.auth.LineLoginApi
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.response.ResponseEditProfile
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import com.lanvitix.android.dld.ui.Resource
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The Facebook callback manager is injected, so it is the same instance that setLoginFacebook
 * registers on and that handleFacebookSignInResult feeds.
 */
class LoginViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository,
    private val googleSignInClient: GoogleSignInClient,
    private val facebookCallbackManager: CallbackManager
) : BaseViewModel() {

    /**
     * Filled from the Facebook Graph reply. While non-null it marks the current login as a
     * Facebook one, and it supplies registerId's fields and updateAvatar's image.
     */
    private var facebookLoginEntity: ProfileH.Profile? = null
    /**
     * Filled in handleGoogleSignInResult. It serves the same roles for Google that
     * facebookLoginEntity serves for Facebook.
     */
    private var googleLoginEntity: ProfileH.Profile? = null
    private var isCheckUpdate = false
    /**
     * Filled in handleLineLogin. It selects the LINE login type and feeds registerId, but
     * updateAvatar does not look at it, so a LINE login keeps the server profile's image.
     */
    private var lineLoginEntity: ProfileH.Profile? = null

    /**
     * Posts one of "login_facebook", "login_google", "login_line", "login_normal" or
     * "login_guest", only after the profile has been stored.
     */
    private val _loginSuccess = MutableLiveData<String>()
    val loginSuccess: LiveData<String>
        get() = _loginSuccess

    /**
     * The UI observes this, launches the intent and hands the result back to
     * handleGoogleSignInResult.
     */
    private val _googleLoginIntent = MutableLiveData<Intent>()
    val googleLoginIntent: LiveData<Intent>
        get() = _googleLoginIntent

    /**
     * Set to the server profile id only once the GCM/avatar chain succeeds; it stays "" on every
     * failure path.
     */
    var userId: String = ""
    var isPopup: Boolean = false

    /**
     * A password login passes the username and password; a social login passes "" for both plus
     * its single provider id. A reply with a profile continues into updateGcmAndAvatarChain, and a
     * reply without one shows error_member.
     */
    fun login(username: String?, password: String?, facebookId: String?, googleId: String?, lineId: String?) {
        // What an earlier, failed sign-in of another kind left behind is not this login's
        if (facebookId == null) facebookLoginEntity = null
        if (googleId == null) googleLoginEntity = null
        if (lineId == null) lineLoginEntity = null
        // _loading stays true through the whole profile chain. It is cleared only at the chain's
        // end or once an HTTP error body has been read.
        _loading.value = true
        disposeBag.add(
            api.login(username, password, facebookId, googleId, lineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when {
                        response.data?.profile != null -> {
                            val profile = response.data!!.profile
                            // isPoll arrives beside the profile in the response, not inside it, so
                            // it is copied onto the profile before the profile is stored.
                            profile.isPoll = response.data!!.isPoll
                            // Every login that returns a profile subscribes to the fixed topic "1"
                            // before the update chain starts.
                            FirebaseMessaging.getInstance().subscribeToTopic("1")
                            updateGcmAndAvatarChain(profile)
                        }
                        else -> onApiError(Resource.getString(R.string.error_member))
                    }
                }, { error ->
                    when (error) {
                        is HttpException -> {
                            try {
                                // If the error body is null or not JSON, the constructor throws
                                // and the catch below shows the generic retry message.
                                val jsonObject = JSONObject(error.response()?.errorBody()?.string())
                                _loading.value = false
                                when {
                                    // A reply like {"code":"new_google_account"} leads to
                                    // registerId("gg"), which registers using googleLoginEntity. A
                                    // body with no "code" key makes get throw JSONException, which
                                    // also ends in the generic message.
                                    jsonObject.get("code") == "new_facebook_account" -> {
                                        this.registerId("fb")
                                    }
                                    jsonObject.get("code") == "new_google_account" -> {
                                        this.registerId("gg")
                                    }
                                    jsonObject.get("code") == "new_line_account" -> {
                                        this.registerId("line")
                                    }
                                    // Only the "Failed" code shows the server's own message text.
                                    jsonObject.get("code") == "Failed" -> {
                                        onApiError(jsonObject.get("message").toString())
                                    }
                                    else -> {
                                        onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                                    }
                                }
                            } catch (exception: Exception) {
                                onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                            }
                        }
                        else -> {
                            onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                        }
                    }
                })
        )
    }

    private fun updateGcmAndAvatar(profile: ProfileH.Profile) {
        disposeBag.add(
            Observable.zip(
                updateGcmToken(profile),
                updateAvatar(profile).onErrorReturn { ResponseEditProfile() },
                BiFunction { responseGcm: ResponseEditProfile, responseAvatar: ResponseEditProfile ->
                    //gcm token
                    if (!responseGcm.data?.gcmToken.isNullOrEmpty()) {
                        profile.gcmToken = responseGcm.data!!.gcmToken
                    }
                    //avatar
                    if (!responseAvatar.data?.imageProfile.isNullOrEmpty()) {
                        profile.imageProfile = responseAvatar.data!!.imageProfile
                    }
                    return@BiFunction profile
                }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    commonRepository.setUserProfile(result)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("1")
                    _loading.value = false
                    when {
                        facebookLoginEntity != null -> _loginSuccess.value = "login_facebook"
                        googleLoginEntity != null -> _loginSuccess.value = "login_google"
                        else -> _loginSuccess.value = "login_normal"
                    }
                }, { error ->
                    onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                })
        )
    }

    /**
     * The two calls run in sequence: the GCM update first, then the profile edit. If the edit
     * fails, the GCM response stands in for it, so the GCM result still applies. If the GCM update
     * itself fails, the edit never runs and the error handler shows the retry message.
     */
    private fun updateGcmAndAvatarChain(profile: ProfileH.Profile) {
        disposeBag.add(
            updateGcmToken(profile)
                .flatMap { responseGcm: ResponseEditProfile ->
                    updateAvatar(profile).onErrorReturn { responseGcm }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    //gcm token
                    if (!response.data?.gcmToken.isNullOrEmpty()) {
                        profile.gcmToken = response.data!!.gcmToken
                    }
                    //avatar
                    if (!response.data?.imageProfile.isNullOrEmpty()) {
                        profile.imageProfile = response.data!!.imageProfile
                    }
                    commonRepository.setUserProfile(profile)
                    this.userId = profile.id
                    // login cleared the entities of every other provider, so the one still set
                    // names this login; when none is set, it was a password login. For example, a
                    // LINE login leaves only lineLoginEntity set and records "login_line".
                    when {
                        facebookLoginEntity != null -> {
                            commonRepository.setLoginType("login_facebook")
                            _loginSuccess.value = "login_facebook"
                        }
                        googleLoginEntity != null -> {
                            commonRepository.setLoginType("login_google")
                            _loginSuccess.value = "login_google"
                        }
                        lineLoginEntity != null -> {
                            commonRepository.setLoginType("login_line")
                            _loginSuccess.value = "login_line"
                        }
                        else -> {
                            commonRepository.setLoginType("login_normal")
                            _loginSuccess.value = "login_normal"
                        }
                    }
                    // Loading is cleared only after the login type has been saved and posted.
                    _loading.value = false
                }, { error ->
                    onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                })
        )
    }

    /**
     * The stored token is sent only when it differs from "0". Otherwise an empty
     * ResponseEditProfile is emitted, so the flatMap in the chain still reaches the avatar step.
     */
    private fun updateGcmToken(profile: ProfileH.Profile): Observable<ResponseEditProfile> {
        var observable: Observable<ResponseEditProfile>
        if (commonRepository.getGcmToken() != "0") {
            observable = api.updateGcmToken(profile.token, commonRepository.getGcmToken())
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            // No stored token to send
            observable = Observable.just(ResponseEditProfile())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
        return observable
    }

    /**
     * The avatar is chosen in this order: Facebook entity, then Google entity, then the profile's
     * own image. The whole profile is sent back unchanged apart from that image. For example, a
     * Google login with a photo writes the account's photo URL as imageProfile.
     */
    private fun updateAvatar(profile: ProfileH.Profile): Observable<ResponseEditProfile> {
        val avatar = when {
            facebookLoginEntity != null -> facebookLoginEntity!!.imageProfile
            googleLoginEntity != null -> googleLoginEntity!!.imageProfile
            else -> profile.imageProfile
        }

        val observable = api.editProfile(
            token = profile.token,
            id = profile.id,
            firstName = profile.firstName,
            lastName = profile.lastName,
            idCard = profile.idCard,
            phoneNumber = profile.phoneNumber,
            addressNo = profile.addressNo,
            provinceCode = profile.provinceCode,
            districtCode = profile.districtCode,
            subDistrictCode = profile.subDistrictCode,
            postalCode = profile.postalCode,
            imageProfile = avatar,
            isVolunteer = profile.isVolunteer,
            permissionMenu = profile.permissionMenu,
            permissionButton = profile.permissionButton
        ).toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    /**
     * mode picks which entity supplies the registration fields. Any mode other than "fb", "gg" or
     * "line" gives "" for every field, including all three ids.
     */
    fun registerId(mode: String) {
        val firstName = when (mode) {
            "fb" -> facebookLoginEntity?.firstName
            "gg" -> googleLoginEntity?.firstName
            "line" -> lineLoginEntity?.firstName
            else -> ""
        }

        val lastName = when (mode) {
            "fb" -> facebookLoginEntity?.lastName
            "gg" -> googleLoginEntity?.lastName
            "line" -> lineLoginEntity?.lastName
            else -> ""
        }

        val phoneNumber = when (mode) {
            "fb" -> facebookLoginEntity?.phoneNumber
            "gg" -> googleLoginEntity?.phoneNumber
            "line" -> lineLoginEntity?.phoneNumber
            else -> ""
        }

        // The ids of the other providers are null rather than "", so the follow-up login keeps
        // only the matching entity. For example, "gg" gives facebookId = null, googleId = the
        // Google id and lineId = null.
        val facebookId = when (mode) {
            "fb" -> facebookLoginEntity?.facebookId
            "gg" -> null
            "line" -> null
            else -> ""
        }

        val googleId = when (mode) {
            "fb" -> null
            "gg" -> googleLoginEntity?.googleId
            "line" -> null
            else -> ""
        }

        val avatar = when (mode) {
            "fb" -> facebookLoginEntity?.imageProfile
            "gg" -> googleLoginEntity?.imageProfile
            "line" -> lineLoginEntity?.imageProfile
            else -> ""
        }

        val lineId = when (mode) {
            "line" -> lineLoginEntity?.lineId
            "fb" -> null
            "gg" -> null
            else -> ""
        }


        // Apart from the provider ids, names, phone number, avatar and LINE id, every other
        // argument is a fixed "", null or true.
        disposeBag.add(
            api.register(
                "",
                "",
                facebookId,
                googleId,
                firstName,
                lastName,
                null,
                phoneNumber,
                "",
                null,
                null,
                null,
                null,
                true,
                avatar,
                lineId
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ResponseEditProfile ->
                    when {
                        // Success is recognised only when the reply message exactly equals this
                        // fixed text; any other message shows the retry error, even though the
                        // call itself succeeded.
                        response.message == "\u0e2a\u0e21\u0e31\u0e04\u0e23\u0e2a\u0e21\u0e32\u0e0a\u0e34\u0e01\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08" -> {
                            // This logs in again with empty credentials and the same ids. Because
                            // the matching id is non-null, login keeps that provider's entity, and
                            // the login type comes out right.
                            login("", "", facebookId, googleId, lineId)
                        }
                        else -> {
                            onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                        }
                    }
                }, { error: Throwable ->
                    when (error) {
                        is HttpException -> {
                            try {
                                // This parses the error body the same way login does, but only the
                                // "Failed" code is treated specially. There is no new-account
                                // branch here.
                                val jsonObject = JSONObject(error.response()?.errorBody()?.string())
                                when {
                                    jsonObject.get("code") == "Failed" -> {
                                        onApiError(jsonObject.get("message").toString())
                                    }
                                    else -> {
                                        onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                                    }
                                }
                            } catch (exception: Exception) {
                                onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                            }
                        }
                        else -> onApiError(Resource.getString(R.string.error_internet_connection_to_retry))
                    }
                })
        )
    }

    /**
     * This must run before any Facebook result is forwarded through handleFacebookSignInResult,
     * because that forwarding reaches only the callback registered here.
     */
    fun setLoginFacebook() {
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The Graph "me" request runs asynchronously with the fields set below. Its
                    // callback builds facebookLoginEntity and then starts the server login.
                    val request = GraphRequest.newMeRequest(loginResult.accessToken) { obj, response ->
                        // A failed Graph request answers with no object: nothing to log in with
                        obj ?: return@newMeRequest
                        try {
                            facebookLoginEntity = ProfileH.Profile()
                            facebookLoginEntity?.lastName = obj.getString("last_name")
                            facebookLoginEntity?.firstName = obj.getString("first_name")
                            // A missing field makes getString throw; the catch only prints it. In
                            // that case no login starts, and facebookLoginEntity may be left
                            // partly filled.
                            facebookLoginEntity?.facebookId = obj.getString("id")
                            val id = obj.getString("id")
                            // The avatar URL is built from the user id rather than taken from the
                            // requested "picture" field.
                            facebookLoginEntity?.imageProfile = "https://graph.facebook.com/$id/picture?width=200&height=150"
                            login("", "", facebookLoginEntity?.facebookId, null, null)
                            // The SDK session is logged out right after the server login starts;
                            // the server login uses only the Facebook id, not the access token.
                            LoginManager.getInstance().logOut()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    request.parameters = Bundle().apply {
                        putString("fields", "id,email,first_name,last_name,picture")
                    }
                    request.executeAsync()
                }

                override fun onCancel() {
                    // A cancelled Facebook dialog is reported through the same error path as a
                    // failure.
                    onApiError("Login Cancel")
                }

                override fun onError(exception: FacebookException) {
                    // On an authorization failure, any current access token is logged out before
                    // the message is shown.
                    if (exception is FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    onApiError(exception.message)
                }
            }
        )
    }

    /**
     * This only publishes the intent. The screen has to start it and return the result data to
     * handleGoogleSignInResult.
     */
    fun loginGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        _googleLoginIntent.value = signInIntent
    }

    /**
     * Guest mode makes no server call and never touches _loading. It stores a local profile with
     * fixed values and posts "login_guest" at once.
     */
    fun loginGuest() {
        val mProfile = ProfileH.Profile()
        mProfile.firstName = "Guest"
        mProfile.id = "Guest"
        mProfile.userName = "Guest"
        mProfile.token = "examplecorp"
        commonRepository.setUserProfile(mProfile)
        _loginSuccess.value = "login_guest"
    }

    fun handleGoogleSignInResult(data: Intent?) {
        try {
            // getResult throws ApiException when sign-in failed. The outer catch then logs the
            // status code, and the UI gets no error and no login.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                ApiException::class.java
            )
            try {
                if (account != null) {
                    googleLoginEntity = ProfileH.Profile()
                    // A missing given name, family name or id becomes "". The image is set only
                    // when the account has a photo URL.
                    googleLoginEntity?.firstName = account.givenName ?: ""
                    googleLoginEntity?.lastName = account.familyName ?: ""
                    googleLoginEntity?.googleId = account.id ?: ""
                    account.photoUrl?.let {
                        googleLoginEntity?.imageProfile = it.toString()
                    }
                    // The Google client is signed out before the server login starts; only the
                    // Google id is passed on.
                    googleSignInClient.signOut()
                    login("", "", null, googleLoginEntity?.googleId, null)
                } else {
                    Log.w(
                        "Error google sign-in: ",
                        ""
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: ApiException) {
            Log.w(
                "Error google sign-in: ",
                e.statusCode.toString()
            )
        }
    }

    fun handleFacebookSignInResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The callback manager passes the result on to the callback registered in
        // setLoginFacebook.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun checkUpdateApp() {
        isCheckUpdate = true
    }

    fun handleLineLogin(data: Intent?) {
        val result = LineLoginApi.getLoginResultFromIntent(data)
        // This matches on the response code's enum name. Cancel and every other result do nothing:
        // no error is shown and no login starts.
        when (result.responseCode.name) {
            "SUCCESS" -> {
                lineLoginEntity = ProfileH.Profile()
                lineLoginEntity?.lineId = result.lineProfile?.userId
                // The whole LINE display name goes into firstName, and lastName is left unset for
                // registerId.
                lineLoginEntity?.firstName = result.lineProfile?.displayName.toString()
                lineLoginEntity?.imageProfile = result.lineProfile?.pictureUrl.toString()
                login("", "", null, null, result.lineProfile?.userId)
            }
            "CANCEL" -> {
            }
            else -> {
            }
        }
    }

}
