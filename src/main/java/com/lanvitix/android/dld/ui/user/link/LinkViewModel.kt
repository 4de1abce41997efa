/*
 * Links extra sign-in methods (username and password, Facebook, Google) to the current account,
 * and unlinks them, through one API call that always sends all four link values together. Facebook
 * results come back through a callback that setLoginFacebook registers on the shared
 * CallbackManager. The screen must forward activity results to handleFacebookSignInResult for that
 * callback to fire. Google sign-in exposes an intent for the screen to launch, and the screen
 * returns the account to handleGoogleSignInResult. Each path ends in setLinkedAccounts, which
 * reads the other links' current values from the profile stored in commonRepository and saves the
 * profile the server returns.
 */
package com.lanvitix.android.dld.ui.user.link

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class LinkViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository,
    private val googleSignInClient: GoogleSignInClient,
    private val facebookCallbackManager: CallbackManager,
) : BaseViewModel() {

    /**
     * Receives the server's message after a successful link or unlink, for the screen to show.
     */
    private val _linkSuccess: MutableLiveData<String> = MutableLiveData()
    val linkSuccess: LiveData<String> = _linkSuccess

    /**
     * Filled from the last Graph response; only its facebookId goes on to the link call.
     */
    private var facebookLoginEntity: ProfileH.Profile? = null
    private var googleLoginEntity: ProfileH.Profile? = null
    private var lineLoginEntity: ProfileH.Profile? = null

    /**
     * The screen observes this and launches the intent.
     */
    private val _googleLoginIntent = MutableLiveData<Intent>()
    val googleLoginIntent: LiveData<Intent> = _googleLoginIntent

    /**
     * The request runs on the IO scheduler and delivers its result on the main thread, which
     * setting LiveData values requires. The subscription is added to disposeBag. Null and empty
     * strings are passed to the API exactly as given.
     */
    fun setLinkedAccounts(userName: String?, password: String?, facebookId: String?, googleId: String?){
        _loading.value = true
        disposeBag.add(api.setLinkedAccounts(
            token = commonRepository.getToken(),
            userName, password , facebookId, googleId
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe( {
            // A response counts as success only when code is "OK" and data is present; any other
            // response shows the generic failure string.
            if(it.code == "OK"){
                _loading.value = false
                if(it.data!= null){
                    it.data!!.apply {
                        // The returned profile's token is replaced with the stored one before
                        // saving, so the saved profile keeps the current session token.
                        token = commonRepository.getToken()
                    }
                    commonRepository.setUserProfile(it.data!!)
                    _linkSuccess.value = it.message
                }else
                    onApiError(R.string.msg_calling_api_fail)
            }else
                onApiError(R.string.msg_calling_api_fail)
        }, {
            // Network and HTTP errors go to the base class handler instead of the string error
            // path.
            handleGeneralApiError(it)
        }))
    }

    // Sends the current links again with the chosen login blanked out
    fun unLinkedAccounts(type: String){
        // For example, "login_facebook" sends the stored userName, a null password, "" for
        // facebookId and the stored googleId. An unknown type sends nothing.
        when(type) {
            "login_normal" -> setLinkedAccounts("", "", commonRepository.getUserProfile()?.facebookId, commonRepository.getUserProfile()?.googleId)
            "login_facebook" -> setLinkedAccounts(commonRepository.getUserProfile()?.userName, null, "", commonRepository.getUserProfile()?.googleId)
            "login_google" -> setLinkedAccounts(commonRepository.getUserProfile()?.userName, null, commonRepository.getUserProfile()?.facebookId, "")
        }
    }

    /**
     * The stored Facebook and Google ids are sent unchanged, so only the username and password
     * link changes.
     */
    fun loginNormal(userName: String?, password: String?){
        setLinkedAccounts(userName, password,
            commonRepository.getUserProfile()?.facebookId, commonRepository.getUserProfile()?.googleId)
    }

    /**
     * This must run before the Facebook login starts, or the result has no callback to reach.
     */
    fun setLoginFacebook() {
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                    ) { `object`: JSONObject?, _: GraphResponse? ->
                        // A failed Graph request answers with no object: nothing to link
                        `object` ?: return@newMeRequest
                        try {
                            // getString throws JSONException when a key is missing, so a response
                            // without last_name, first_name or id links nothing.
                            facebookLoginEntity = ProfileH.Profile().apply {
                                lastName = `object`.getString("last_name")
                            }
                            facebookLoginEntity?.apply {
                                firstName = `object`.getString("first_name")
                            }
                            facebookLoginEntity?.apply {
                                facebookId = `object`.getString("id")
                            }
                            val id = `object`.getString("id")
                            facebookLoginEntity?.apply {
                                // The picture URL is built from the id, and the returned "picture"
                                // field is not read.
                                imageProfile = "https://graph.facebook.com/" + id + "/picture?width=200&height=150"
                            }

                            // This sends the stored userName, an empty password and a null
                            // googleId.
                            setLinkedAccounts(commonRepository.getUserProfile()?.userName,  "",
                                facebookLoginEntity?.facebookId,null)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    val parameters = Bundle()
                    parameters.putString("fields", "id,email,first_name,last_name,picture")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    onApiError("Login Cancel")
                }

                override fun onError(exception: FacebookException) {
                    if (exception is FacebookAuthorizationException) {
                        // On an authorization error, any current Facebook access token is cleared
                        // by logging out.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    onApiError(exception.message)
                }
            })
    }

    fun handleFacebookSignInResult(requestCode: Int, resultCode: Int, data: Intent?){
        // Nothing reaches the Facebook callback unless the activity passes its results through
        // here.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)

    }

    fun loginGoogle(){
        val signInIntent: Intent = googleSignInClient.signInIntent
        _googleLoginIntent.value =signInIntent
    }
    /**
     * Missing names and a missing id become empty strings, and the photo is set only when present.
     */
    fun handleGoogleSignInResult(account: GoogleSignInAccount) {
        try {
            googleLoginEntity = ProfileH.Profile().apply {
                firstName = account.givenName.orEmpty()
            }
            googleLoginEntity?.apply {
                lastName = account.familyName.orEmpty()
            }
            googleLoginEntity?.apply{
                googleId = account.id.orEmpty()
            }
            if(account.photoUrl != null)
                googleLoginEntity?.apply {
                    imageProfile = account.photoUrl!!.toString()
                }

            // The Google client is signed out right after the account is read, and the link call
            // goes ahead without waiting for it.
            googleSignInClient.signOut()
            // This sends the stored userName, an empty password and a null facebookId.
            setLinkedAccounts(commonRepository.getUserProfile()?.userName, "",  null, googleLoginEntity?.googleId)

        } catch (e: Exception) {
            // Any failure here is only printed, and no error reaches the screen.
            e.printStackTrace()
        }
    }


}
