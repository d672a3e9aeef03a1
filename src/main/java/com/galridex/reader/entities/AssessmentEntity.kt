package com.galridex.reader.entities

/** An assessment (test series) inside a store package. */
class AssessmentEntity {
    var assessmentId: String = ""
    var author: String = ""
    var publisher: String = ""
    var title: String = ""
    var thumbnailUrl: String = ""
    var totalQuestionCount: String = ""
    var discount: String = ""
    var mrp: String = ""
}
