/*
 * Shows a test screen from ce_activity_test_main. later() connects its editText to TestMainVm by
 * copying each edited text into textValue, observes that LiveData with this activity as owner,
 * injects api through DiHelper and sets a click listener on the button.
 */
package ua.np.createewmodule.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import javax.inject.Inject

import ua.np.createewmodule.R
import ua.np.createewmodule.di.DiHelper
import ua.np.createewmodule.network.CreateEwApi

class TestMainActivity: AppCompatActivity(){

    lateinit var vm: TestMainVm
    @Inject lateinit var api: CreateEwApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ce_activity_test_main)

    }

    fun later(){

        findViewById<EditText>(R.id.editText).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
               // Reads the whole current text from the view rather than s, and needs vm already
               // assigned, since the listener can fire once registered.
               vm.textValue.value = findViewById<EditText>(R.id.editText).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        vm = ViewModelProviders.of(this).get(TestMainVm::class.java)

        vm.textValue.observe(this, Observer {

        })

        // Fills the @Inject field api, so api must not be read before this call.
        DiHelper.getDiComponent().inject(this@TestMainActivity)

        findViewById<Button>(R.id.button).setOnClickListener {

        }
    }
}
