/*
 * Subclasses BaseResponse with its type argument fixed to one Contact.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Contact

class ResponseContact : BaseResponse<Contact>()
