/*
 * Collects a cargo type and a list of cargo places for DescriptionVm and checks them before the
 * user may move on. onCreate gets the view model and gives it the optional DescriptionInfo
 * argument. onViewCreated then wires observers and the list adapter, and either restores that info
 * or prompts for input through checkNextStep. checkNextStep sets the input order: first the cargo
 * type dialog, then an empty place if there are none. The list in cargoPlaceList is shared: the
 * adapter reads it by position, each row's text watchers write edits straight into its items, and
 * validate reads them back, so code that changes the list size must call notifyDataSetChanged
 * itself.
 */
package ua.np.createewmodule.ui.fragment.description

import np.ua.awis_mobile.util.ViewUtils
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ua.np.createewmodule.R
import ua.np.createewmodule.Utils
import ua.np.createewmodule.base.BaseFragment
import ua.np.createewmodule.data.dictionary.cargo.CargoPlace
import ua.np.createewmodule.data.dictionary.cargo.CargoType
import ua.np.createewmodule.data.ew_info.DescriptionInfo
import ua.np.createewmodule.databinding.CeRowCargoPlaceBinding
import ua.np.createewmodule.ui.dialog.CargoTypeDialog

/**
 * The BaseFragment overrides setFields, checkNextStep and validate form the entry points the host
 * calls; the rest is private wiring or is called from the adapter.
 */
class DescriptionFragment : BaseFragment() {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so the entered cargo type and
     * places outlive a rebuilt view.
     */
    lateinit var viewModel: DescriptionVm

    // Position of a freshly added cargo place whose description field gets focus when bound
    private var newPosition = -1
    /**
     * Assigned in onViewCreated, so addNewCargoPlace, setDescriptionInfo and updateAdapter throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var adapter: CargoPlaceAdapter
    /**
     * The layout that validate last marked with an error, kept so the next validate call can clear
     * it before checking again.
     */
    private var lastTextInputWithError: TextInputLayout? = null

    companion object {
        /**
         * Bundle key under which createFragmentWithInfo stores the DescriptionInfo parcelable and
         * onCreate reads it back.
         */
        private const val DESCRIPTION_INFO = "DESCRIPTION_INFO"
        /**
         * Without arguments descriptionInfo stays null, so the view starts by opening the cargo
         * type dialog through checkNextStep.
         */
        fun createFragment(): DescriptionFragment {
            return DescriptionFragment()
        }

        fun createFragmentWithInfo(descriptionInfo: DescriptionInfo): DescriptionFragment {
            val fragment = DescriptionFragment()
            val args = Bundle()
            args.putParcelable(DESCRIPTION_INFO, descriptionInfo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DescriptionVm::class.java)
        // Read again on every onCreate; null when the fragment was made by createFragment.
        viewModel.descriptionInfo = arguments?.getParcelable(DESCRIPTION_INFO)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ce_fragment_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the cargo type row opens the selection dialog at any time, not only when the
        // type is missing.
        requireView().findViewById<RelativeLayout>(R.id.cargoTypeClick)
            .setOnClickListener { onCargoTypeClick() }
        // Fills the read-only cargo type field whenever the value changes, whether from the dialog
        // or from setDescriptionInfo.
        viewModel.cargoType.observe(this, object : Observer<CargoType> {
            override fun onChanged(cargoType: CargoType) {
                requireView().findViewById<TextInputEditText>(R.id.cargoTypeEt)
                    .setText((cargoType.description))
            }

        })
        // Refreshes the places count label only when a new list value is emitted.
        viewModel.cargoPlaceList.observe(this, object : Observer<List<CargoPlace>> {
            override fun onChanged(cargoPlaceList: List<CargoPlace>) {
                val text = getString(R.string.places_count, cargoPlaceList.size)
                requireView().findViewById<TextView>(R.id.placesCount).text = text
            }
        })
        adapter = CargoPlaceAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Saved info is used only when it carries a cargo type; otherwise the form starts from
        // scratch through checkNextStep.
        if (viewModel.descriptionInfo != null && viewModel.descriptionInfo?.cargoType != null) {
            setDescriptionInfo()
        } else {
            checkNextStep()
        }

    }

    /**
     * The caller checks that descriptionInfo and its cargoType are non-null, but type, description
     * and seatsAmount must also be non-null or the !! operators throw. With seatsAmount 0,
     * checkNextStep sees the type already set and, if the list is empty, adds one empty place.
     */
    private fun setDescriptionInfo() {
        viewModel.cargoType.value = CargoType(
            viewModel.descriptionInfo?.cargoType?.type!!,
            viewModel.descriptionInfo?.cargoType?.description!!
        )
        if (viewModel.descriptionInfo?.seatsAmount!! > 0) {
            viewModel.setCargoPlaceList()
            adapter.notifyDataSetChanged()
        } else {
            checkNextStep()
        }
    }

    /**
     * notifyDataSetChanged only schedules a rebind, so newPosition is already set when the new row
     * binds. Example: after the add the list holds 3 places, newPosition becomes 2, and row 2
     * takes the focus.
     */
    fun addNewCargoPlace() {
        viewModel.addEmptyCargoPlace()
        adapter.notifyDataSetChanged()
        newPosition = viewModel.cargoPlaceList.value!!.size - 1
    }

    /**
     * The host's request to fill fields is answered by recomputing the sum in the view model.
     */
    override fun setFields() {
        viewModel.calculateSum()
    }

    /**
     * Only one prompt per call: the cargo type dialog wins, and an empty place is added only once
     * a type exists. Requires cargoPlaceList to hold a value when the type is set.
     */
    override fun checkNextStep() {
        if (viewModel.cargoType.value == null) {
            onCargoTypeClick()
        } else if (viewModel.cargoPlaceList.value!!.isEmpty()) {
            addNewCargoPlace()
        }
    }

    /**
     * Returns true when the step is valid. Checks run in order and only the first failure is
     * reported: missing cargo type, then an empty list, then each place in turn. The loop stops at
     * the first bad place, and every place failure shares the generic message.
     */
    override fun validate(): Boolean {
        // Clears the error left by the previous call so that fixed fields stop showing it.
        lastTextInputWithError?.error = null
        var hasError = false
        var message: Int = R.string.something_empty_or_wrong
        if (viewModel.cargoType.value == null) {
            // The layout's hint is reused as the error text, and focus moves to the field so the
            // user sees which input is missing.
            lastTextInputWithError = requireView().findViewById(R.id.cargoTypeTi)
            requireView().findViewById<TextInputLayout>(R.id.cargoTypeTi).error =
                requireView().findViewById<TextInputLayout>(R.id.cargoTypeTi).hint
            requireView().findViewById<TextInputEditText>(R.id.cargoTypeEt).requestFocus()
            hasError = true
        } else if ((viewModel.cargoPlaceList.value != null)
            && (viewModel.cargoPlaceList.value!!.size == 0)
        ) {
            hasError = true
            message = R.string.empty_places_count
        } else {
            for (place in viewModel.cargoPlaceList.value!!) {
                val placeWeight = Utils.parseStringToDouble(place.weightReal)
                val placeCoast = Utils.parseStringToDouble(place.describedCost)
                val placeWidth = Utils.parseStringToDouble(place.width)
                val placeLenght = Utils.parseStringToDouble(place.length)
                val placeHeight = Utils.parseStringToDouble(place.height)

                // A place passes only with a non-blank description and five values that parse to
                // numbers above zero. A weight of "0" parses to 0.0 and fails, and so does any
                // value for which parseStringToDouble returns null.
                if ((place.description.isBlank()) ||
                    (placeWeight == null || placeWeight <= 0.0) ||
                    (placeCoast == null || placeCoast <= 0.0) ||
                    (placeWidth == null || placeWidth <= 0.0) ||
                    (placeLenght == null || placeLenght <= 0.0) ||
                    (placeHeight == null || placeHeight <= 0.0)
                ) {
                    hasError = true
                    break
                }
            }
        }
        if (hasError) {
            // One long toast per failed validation, using either the generic or the empty-places
            // message.
            Toast.makeText(activity!!, message, Toast.LENGTH_LONG).show()
        }
        return !hasError
    }


    /**
     * Choosing a type stores it and reruns checkNextStep, so on a fresh form the first empty place
     * is added right after the dialog closes.
     */
    private fun onCargoTypeClick() {
        CargoTypeDialog.showDialog(activity!!, object : CargoTypeDialog.OnCargoTypeClickListener {
            override fun onCargoTypeClick(cargoType: CargoType) {
                viewModel.cargoType.value = cargoType
                checkNextStep()
            }
        })
    }

    /**
     * For callers that change the view model's list from outside this fragment.
     */
    fun updateAdapter() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Inner so that rows can reach the fragment's viewModel, newPosition and getString; it keeps
     * no list of its own.
     */
    inner class CargoPlaceAdapter : RecyclerView.Adapter<CargoPlaceAdapter.CViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val ceRowCargoPlaceBinding = CeRowCargoPlaceBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return CViewHolder(ceRowCargoPlaceBinding)
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            // Set before bind because bind's pending bindings refill the fields, and the watchers
            // attached on an earlier bind then write back into the list entry at this position.
            holder.selectedPosition = position
            val cargoPlace = viewModel.cargoPlaceList.value!![position]
            holder.bind(cargoPlace)
            // Row numbers shown are one-based: position 0 is labelled as place 1.
            holder.itemView.findViewById<TextView>(R.id.number).text =
                getString(R.string.places_number, position + 1)
            holder.itemView.findViewById<TextView>(R.id.weightVolumetric).text =
                getString(R.string.weight_volumetric_pattern, cargoPlace.volumetricWeightParsed)
            // The listener is replaced on every bind and captures this row's CargoPlace object, so
            // removal is by object, and the full rebind that follows renumbers all rows.
            holder.itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    viewModel.removeCargoPlace(cargoPlace)
                    notifyDataSetChanged()
                }
            })
            // Focus goes to a new row only once; resetting newPosition keeps later rebinds of that
            // row from taking focus again. The keyboard is shown after a 500 ms delay.
            if (newPosition == position) {
                holder.itemView.findViewById<TextInputEditText>(R.id.packageDescriptionEt).requestFocus()
                newPosition = -1
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        ViewUtils.showKeyBoard(activity!!)
                    }
                }, 500)
            }
        }

        override fun getItemCount(): Int {
            // An unset list gives an empty RecyclerView instead of an exception.
            return viewModel.cargoPlaceList.value?.size ?: 0
        }

        inner class CViewHolder(val binding: CeRowCargoPlaceBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * The list index this holder's text watchers currently write to, updated by
             * onBindViewHolder each time the holder is reused.
             */
            var selectedPosition: Int = 0
            /**
             * Recycled holders are bound many times, and without this flag every bind would stack
             * another set of watchers on the same fields.
             */
            private var watchersAdded = false
            fun bind(cargoPlace: CargoPlace) {
                binding.cargoPlace = cargoPlace
                // Pending bindings are flushed before the first bind attaches its watchers, so
                // filling the fields from cargoPlace does not reach the listeners added below.
                // They are added once per holder and write to the place at selectedPosition.
                binding.executePendingBindings()
                if (watchersAdded) return
                watchersAdded = true
                binding.root.findViewById<TextInputEditText>(R.id.packageDescriptionEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // The whole field text replaces the place's description on each
                            // keystroke; nothing is trimmed or parsed here, as validate does that
                            // later.
                            viewModel.cargoPlaceList.value!![selectedPosition].description =
                                binding.root.findViewById<TextInputEditText>(R.id.packageDescriptionEt).text.toString()
                        }

                    })
                binding.root.findViewById<TextInputEditText>(R.id.describedCostEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // Stored as raw text; validate parses it and requires it to be above
                            // zero.
                            viewModel.cargoPlaceList.value!![selectedPosition].describedCost =
                                binding.root.findViewById<TextInputEditText>(R.id.describedCostEt).text.toString()
                        }

                    })
                binding.root.findViewById<TextInputEditText>(R.id.weightRealEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // Weight is stored as raw text, like the other fields; the volumetric
                            // weight label is not refreshed here, only by the three dimension
                            // fields.
                            viewModel.cargoPlaceList.value!![selectedPosition].weightReal =
                                binding.root.findViewById<TextInputEditText>(R.id.weightRealEt).text.toString()
                        }

                    })
                binding.root.findViewById<TextInputEditText>(R.id.volumetricWidthEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // After the width is stored, the row's volumetric weight label is
                            // rebuilt from volumetricWeightParsed of the same place, so it follows
                            // each keystroke.
                            viewModel.cargoPlaceList.value!![selectedPosition].width =
                                binding.root.findViewById<TextInputEditText>(R.id.volumetricWidthEt).text.toString()
                            binding.root.findViewById<TextView>(R.id.weightVolumetric).text =
                                getString(
                                    R.string.weight_volumetric_pattern,
                                    viewModel.cargoPlaceList.value!![selectedPosition].volumetricWeightParsed
                                )
                        }

                    })
                binding.root.findViewById<TextInputEditText>(R.id.volumetricLengthEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // Same as the width watcher: store the length text, then rebuild the
                            // volumetric weight label for this place.
                            viewModel.cargoPlaceList.value!![selectedPosition].length =
                                binding.root.findViewById<TextInputEditText>(R.id.volumetricLengthEt).text.toString()
                            binding.root.findViewById<TextView>(R.id.weightVolumetric).text =
                                getString(
                                    R.string.weight_volumetric_pattern,
                                    viewModel.cargoPlaceList.value!![selectedPosition].volumetricWeightParsed
                                )
                        }

                    })
                binding.root.findViewById<TextInputEditText>(R.id.volumetricHeightEt)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(editable: Editable) {}
                        override fun beforeTextChanged(
                            s: CharSequence, start: Int, count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence, start: Int, before: Int,
                            count: Int
                        ) {
                            // Same as the width watcher: store the height text, then rebuild the
                            // volumetric weight label for this place.
                            viewModel.cargoPlaceList.value!![selectedPosition].height =
                                binding.root.findViewById<TextInputEditText>(R.id.volumetricHeightEt).text.toString()
                            binding.root.findViewById<TextView>(R.id.weightVolumetric).text =
                                getString(
                                    R.string.weight_volumetric_pattern,
                                    viewModel.cargoPlaceList.value!![selectedPosition].volumetricWeightParsed
                                )
                        }

                    })
            }

        }
    }
}
