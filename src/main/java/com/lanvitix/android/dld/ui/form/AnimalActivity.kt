/*
 * Shows a menu of five survey buttons for one farm and opens WebViewActivity in survey mode for
 * whichever button is tapped. The farm ID and code arrive as extras from the caller and are read
 * once in onCreate. Each click listener fills the same shared Intent with the mode, a survey type
 * from 1 to 5 and the farm extras, then starts the activity.
 */
package com.lanvitix.android.dld.ui.form

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.WebViewActivity

class AnimalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animal)
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = resources.getString(R.string.survey_title)
        // Either extra is null when the caller did not supply it, and it is passed on unchanged.
        val farmId = intent.getStringExtra("farmId")
        val farmCode = intent.getStringExtra("farmCode")
        // A single Intent serves all five buttons, so each click must rewrite every extra it
        // needs; putExtra replaces the earlier value under the same key.
        val i = Intent(this, WebViewActivity::class.java)
        // Tapping btn_animal1 sends type 1; the other buttons differ only in this number.
        findViewById<RelativeLayout>(R.id.btn_animal1).setOnClickListener {
            i.putExtra("mode", "survey")
            i.putExtra("type", 1)
            i.putExtra("farmId", farmId)
            i.putExtra("farmCode", farmCode)
            startActivity(i)
        }
        findViewById<RelativeLayout>(R.id.btn_animal2).setOnClickListener {
            i.putExtra("mode", "survey")
            i.putExtra("type", 2)
            i.putExtra("farmId", farmId)
            i.putExtra("farmCode", farmCode)
            startActivity(i)
        }
        findViewById<RelativeLayout>(R.id.btn_animal3).setOnClickListener {
            i.putExtra("mode", "survey")
            i.putExtra("type", 3)
            i.putExtra("farmId", farmId)
            i.putExtra("farmCode", farmCode)
            startActivity(i)
        }
        findViewById<RelativeLayout>(R.id.btn_animal4).setOnClickListener {
            i.putExtra("mode", "survey")
            i.putExtra("type", 4)
            i.putExtra("farmId", farmId)
            i.putExtra("farmCode", farmCode)
            startActivity(i)
        }
        // The last button sends type 5, the highest survey type offered here.
        findViewById<RelativeLayout>(R.id.btn_animal5).setOnClickListener {
            i.putExtra("mode", "survey")
            i.putExtra("type", 5)
            i.putExtra("farmId", farmId)
            i.putExtra("farmCode", farmCode)
            startActivity(i)
        }
    }
}
