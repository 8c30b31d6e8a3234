/*
 * Displays one photo from a URI under a toolbar title. The companion's startActivity stores the
 * URI as a string and the title as intent extras; onCreate inflates the layout, then reads both
 * extras back into the image view and toolbar.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_validate_photo_view.*
import np.ua.awis_mobile.R

class ValidatePhotoViewActivity: AppCompatActivity() {
    companion object {
        private const val PHOTO_URI = "PHOTO_URI"
        private const val TITLE = "TITLE"

        fun startActivity(activity: AppCompatActivity, title: String, uri: Uri) {
            val intent = Intent(activity, ValidatePhotoViewActivity::class.java)
            intent.putExtra(PHOTO_URI, uri.toString())
            intent.putExtra(TITLE, title)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_photo_view)
        iv.setImageURI(Uri.parse(intent?.getStringExtra(PHOTO_URI)))
        toolbar.title = intent?.getStringExtra(TITLE)

        // The toolbar navigation button behaves like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
