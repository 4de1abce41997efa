/*
 * Holds ids, a creation date string, an answer reduced to its question type, and a Farm.
 */
package com.lanvitix.android.dld.data.model

class FormHistory {
    var id: String? = ""
    var surveyId: String? = ""
    var createDate: String? = ""
    var answerSurvey: AnswerSurvey? = null
    var farmProfile: Farm? = null

    class AnswerSurvey {
        var questionSurveyType: Int? = null
    }
}
