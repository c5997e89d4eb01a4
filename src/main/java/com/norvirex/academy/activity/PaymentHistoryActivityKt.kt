/*
 * Shows one student's payment history in a vertical RecyclerView. onCreate reads the academy and
 * student from intent extras and enqueues a payment-history request through ApiCallManager,
 * handing this activity to PaymentHistoryCallback for the result. onDestroy cancels that request
 * by the same tag. The back key and the toolbar up arrow both go through onBackPressed, which
 * finishes the screen and applies the transition.
 */
package com.norvirex.academy.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import app.academy.core.BaseActivity
import app.academy.core.FeeHistoryAdapter
import app.common.AppUtils
import academy.ui.handlers.PaymentHistoryCallback
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.model.Academy
import com.norvirex.academy.model.PaymentHistoryData
import com.norvirex.academy.model.Student
import kotlinx.android.synthetic.main.activity_payment_history.*

class PaymentHistoryActivityKt : BaseActivity() {

    var paymentHistoryData: PaymentHistoryData? = null
    var adapter: FeeHistoryAdapter? = null
    private var academy: Academy? = null
    private var student: Student? = null

    // Finishes explicitly and then applies the transition through AppUtils.setActivityTransition,
    // so every exit path that comes through here looks the same.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        AppUtils.setActivityTransition(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvHistory!!.layoutManager = layoutManager


        if (intent != null && intent.hasExtra("extraAcademyDetails"))
            academy = intent.extras?.get("extraAcademyDetails") as Academy?

        if (intent != null && intent.hasExtra("extraStudentDetails"))
            student = intent.extras?.get("extraStudentDetails") as Student?

        title = getString(R.string.payment_history)
        // -1 is sent for the student or academy id when the matching extra is absent.
        val paymentHistoryCall = NorviRex.apiClient.getStudentPaymentHistory(AppUtils.getAndroidId(this), NorviRex.getApp().accessToken2, student?.studentId ?: -1, academy?.academyId ?: -1)
        ApiCallManager.enqueue("getStudentPaymentHistory", paymentHistoryCall, PaymentHistoryCallback(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The up arrow takes the same path as the back key, including the transition.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Uses the same tag as the enqueue in onCreate, so no result is delivered to this screen
        // after it is destroyed.
        ApiCallManager.cancelCall("getStudentPaymentHistory")
        super.onDestroy()
    }
}
