package th

/** The course search's answer: a JSON array of matching items. */
class CourseSearchResponse : ArrayList<CourseSearchResponse.Item>() {
    class Item(val id: String? = null, val title: String? = null)
}
