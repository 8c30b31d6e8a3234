/*
 * Lists the services the user has chosen, one editable row each, and lets them add more or remove
 * them. Offered services arrive as a Serializable list in the arguments and go into ServiceVm
 * once, and the adapter then reads rows straight from the ViewModel's chosen list. Typing and the
 * payer buttons write into the chosen AvailableService objects in place, and validate checks those
 * values before the next step. Putting a different list object into the offered list clears the
 * selection.
 */
package ua.np.createewmodule.ui.fragment.service

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText

import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseFragment
import ua.np.createewmodule.data.dictionary.service.AvailableService
import ua.np.createewmodule.databinding.CeRowServiceBinding
import ua.np.createewmodule.ui.dialog.ServiceDialog

class ServicesFragment : BaseFragment() {
    private lateinit var adapter: ServicesAdapter
    lateinit var viewModel: ServiceVm

    companion object {
        private const val SERVICES_LIST = "SERVICES_LIST"
        /**
         * A fragment made without this factory has null arguments, and the cast in onCreate then
         * throws.
         */
        fun createFragment(servicesList: ArrayList<AvailableService>): ServicesFragment {
            val fragment = ServicesFragment()
            val bundle = Bundle()
            bundle.putSerializable(SERVICES_LIST, servicesList)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(ServiceVm::class.java)
        val list = arguments?.getSerializable(SERVICES_LIST) as ArrayList<AvailableService>
        // Only fills an empty ViewModel, so a ViewModel kept across recreation keeps its current
        // offered list.
        if (viewModel.availableServiceList.value == null)
            viewModel.availableServiceList.value = list
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ce_fragment_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the list last shown. LiveData first delivers this same object, so the identity
        // check clears the selection only when a different list object arrives, even one with
        // equal contents.
        var shownList = viewModel.availableServiceList.value
        viewModel.availableServiceList.observe(viewLifecycleOwner, Observer {
            if (it !== shownList) {
                shownList = it
                viewModel.clearSelectedList()
            }
            // LiveData calls this only once the view is started, and by then adapter is assigned
            // below.
            adapter.notifyDataSetChanged()
        })

        // Fires on add and remove, which re-set the value; clearSelectedList alone does not reach
        // here.
        viewModel.selectedServiceList.observe(this, Observer {
            adapter.notifyDataSetChanged()
        })

        adapter = ServicesAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun setFields() {

    }

    fun showAddServiceDialog()
    {
        // The dialog offers only services not yet chosen, and a pick is appended and redrawn
        // through the selected-list observer.
        ServiceDialog.showDialog(activity!!, viewModel.unselectedServiceList, object :
            ServiceDialog.OnSelectAvailableServiceListener {
            override fun onSelectAvailableService(service: AvailableService) {
                viewModel.addSelectedList(service)
            }
        })
    }

    fun setAvailableServicesList(servicesList: ArrayList<AvailableService>)
    {
        // Assigning a new list object makes the observer in onViewCreated drop the current
        // selection.
        viewModel.availableServiceList.value = servicesList
    }

    override fun checkNextStep() {

    }

    override fun validate(): Boolean {
        var isValid = true

        // Any chosen service whose value is null or blank fails the check. With nothing chosen it
        // passes and no toast is shown.
        for (service in viewModel.selectedServiceList.value!!) {
            if(service.value.isNullOrBlank())
            {
                isValid = false
                break
            }
        }

        if(!isValid)
        {
            Toast.makeText(activity!!, R.string.something_empty_or_wrong, Toast.LENGTH_LONG).show()
        }

        return isValid
    }

    inner class ServicesAdapter : RecyclerView.Adapter<ServicesAdapter.CViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = CeRowServiceBinding.inflate(inflater, parent, false)
            return CViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            // Stored so the row's listeners, attached once, act on whichever service the recycled
            // row shows now.
            holder.selectedPosition = position
            val service = viewModel.selectedServiceList.value!![position]
            holder.bind(service)
            holder.itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The remove call already notifies the selected-list observer, which also
                    // redraws the list.
                    viewModel.removeSelectedService(service)
                    notifyDataSetChanged()
                }
            })
        }

        override fun getItemCount(): Int {
            return viewModel.selectedServiceList.value?.size?:0
        }

        inner class CViewHolder(val binding: CeRowServiceBinding) : RecyclerView.ViewHolder(binding.root) {
            var selectedPosition: Int = 0
            /**
             * Holders are recycled, so without this flag each bind would stack another text
             * watcher on the same field.
             */
            private var valueWatcherAdded = false

            fun bind(service: AvailableService)
            {
                binding.service = service
                // Pushes the service into the views at once, before the listeners below are set.
                binding.executePendingBindings()

                val root = binding.root

                if (!valueWatcherAdded) {
                valueWatcherAdded = true
                root.findViewById<TextInputEditText>(R.id.valueEt).addTextChangedListener(object : TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Looks the service up by the current position at typing time, not the one
                        // captured when the watcher was added.
                        val service = viewModel.selectedServiceList.value!![selectedPosition]
                        service.value = root.findViewById<TextInputEditText>(R.id.valueEt).text.toString()
                    }

                })
                }

                // setOnCheckedChangeListener replaces the previous listener, so these need no
                // guard. Only a check, not an uncheck, writes the payer flag.
                root.findViewById<RadioButton>(R.id.servicePayerRecipient).setOnCheckedChangeListener(object :
                    CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if(isChecked)
                        {
                            val service = viewModel.selectedServiceList.value!![selectedPosition]
                            service.isPayerSender = false
                        }
                    }

                })

                root.findViewById<RadioButton>(R.id.servicePayerSender).setOnCheckedChangeListener(object :
                    CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if(isChecked)
                        {
                            val service = viewModel.selectedServiceList.value!![selectedPosition]
                            service.isPayerSender = true
                        }
                    }

                })
            }

        }
    }

}
