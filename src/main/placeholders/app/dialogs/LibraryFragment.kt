package app.dialogs

/** Placeholder for the first commit's LibraryFragment (the library issue brings it in) while it is pending. */
class LibraryFragment : BaseSessionFragment() {
    companion object LibraryFragmentFactory {
        fun create(): LibraryFragment = LibraryFragment()
    }
}
