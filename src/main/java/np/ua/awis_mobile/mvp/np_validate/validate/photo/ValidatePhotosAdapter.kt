/*
 * Renders a list of VdPhoto entries as rows of row_photo, each showing its title and either the
 * photo with an upload-status badge or a placeholder icon. The adapter keeps the list it is given
 * rather than a copy, so the row count and contents follow that list. Taps on a row or its icons
 * reach the listener only as positions, leaving the caller to act on the matching list entry.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import kotlinx.android.synthetic.main.row_photo.view.*
import np.ua.awis_mobile.R
import np.ua.awis_mobile.mvp.np_validate.config.VdPhoto

class ValidatePhotosAdapter(
    private val photoList: ArrayList<VdPhoto>,
    val listener: OnValidatePhotosAdapterListener
) :
    RecyclerView.Adapter<ValidatePhotosAdapter.CViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_photo, parent, false)
        return CViewHolder(view)
    }

    override fun onBindViewHolder(holder: CViewHolder, position: Int) {
        holder.bind(photoList[position])
    }

    override fun getItemCount(): Int = photoList.size

    inner class CViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
        fun bind(vdPhoto: VdPhoto) {
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // row's current position.
            view.setOnClickListener { listener.onPhotoClick(adapterPosition) }
            view.ivIcon.setOnClickListener { listener.onPhotoEditClick(adapterPosition) }
            view.ivRefresh.setOnClickListener { listener.onPhotoEditClick(adapterPosition) }
            view.tvPhotoTitle.text = vdPhoto.title
            // A non-null uri means a photo is set: the badge is green once uploaded and yellow
            // otherwise, and the refresh button replaces the placeholder icon.
            if (vdPhoto.uri != null) {
                view.ivUploadStatus.isVisible = true
                view.ivUploadStatus.setImageResource(if (vdPhoto.uploaded) R.drawable.ic_file_upload_green else R.drawable.ic_file_upload_yellow)
                view.ivPhoto.isVisible = true
                view.ivPhoto.setImageURI(vdPhoto.uri)
                view.ivRefresh.isVisible = true
                view.ivIcon.isVisible = false
            } else {
                view.ivUploadStatus.isVisible = false
                view.ivPhoto.isVisible = false
                view.ivRefresh.isVisible = false
                view.ivIcon.isVisible = true
                view.tvTypeAndSize.isVisible = true
            }
        }
    }

    interface OnValidatePhotosAdapterListener {
        fun onPhotoClick(position: Int)
        fun onPhotoEditClick(position: Int)
    }
}
