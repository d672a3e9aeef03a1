/*
 * Bottom sheet that lists library filters in a RecyclerView and reports close or apply back to its
 * parent MyCoursesFragment. newInstance places the filter list in the arguments, and onViewCreated
 * reads it back, builds the adapter through setFilters and wires the buttons. The parent fragment
 * must be a MyCoursesFragment, since both button handlers cast to it.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LibraryFiltersAdapter
import app.coursepage.FilterSheetBaseBinding
import utils.ArgumentKeys
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.reader.models.VerticalFilter

class LibraryFiltersBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: FilterSheetBaseBinding
    private val tag = "LibraryFiltersBottomSheetFragment"
    private var adapter: LibraryFiltersAdapter? = null

    /**
     * Returning the style here applies it to the dialog this fragment creates.
     */
    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottomsheet_library_filter, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val libraryFilters = arguments?.getParcelableArrayList<VerticalFilter>(ArgumentKeys.libraryFiltersKey())
        // The list must be present in the arguments, otherwise the not-null assertion throws.
        setFilters(libraryFilters!!)

        binding.btnCancel.setOnClickListener { onCloseClick(it) }
        binding.btnApply.setOnClickListener { onApplyClick(it) }
        binding.rvFilters.setOnTouchListener { v, event -> onRecyclerTouch(v, event) }
    }

    private fun onCloseClick(view: View) {
        (parentFragment as MyCoursesFragment).closeFilters()
        dismiss()
    }

    private fun onApplyClick(view: View) {
        // One applyFilters call and one dismiss happen per adapter item. With an empty list
        // neither runs and the sheet stays open.
        val filters = adapter?.items
        if (filters != null) {
            for(filter in filters) {
                (parentFragment as MyCoursesFragment).applyFilters()
                dismiss()
            }
        }
    }

    // Keeps touch events on the list so the bottom sheet does not intercept its scrolling
    private fun onRecyclerTouch(view: View, event: MotionEvent): Boolean {
        view.parent.requestDisallowInterceptTouchEvent(true)
        view.onTouchEvent(event)
        return true
    }

    /**
     * Hides the loading indicator and replaces the adapter with a new one on every call. The
     * binding must already be inflated when this runs.
     */
    fun setFilters(items: ArrayList<VerticalFilter>) {
        binding.progressBar.visibility = View.GONE
        adapter = LibraryFiltersAdapter(
            requireActivity(),
            items.filter { !it.id?.galridexResourceGalridexFilter1.isNullOrEmpty() }.toCollection(ArrayList())
        )
        binding.rvFilters.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        binding.rvFilters.adapter = adapter
    }

    companion object {
        @JvmStatic
        fun newInstance(libraryFilters: ArrayList<VerticalFilter>): LibraryFiltersBottomSheet {
            val libraryFiltersBottomSheet = LibraryFiltersBottomSheet()
            val bundle = Bundle()
            bundle.putParcelableArrayList(ArgumentKeys.libraryFiltersKey(), libraryFilters)
            libraryFiltersBottomSheet.arguments = bundle
            return libraryFiltersBottomSheet
        }
    }
}
