// Stand-in for the uni-app runtime (io.dcloud.uniapp), which no registry serves: only what this project calls.
package io.dcloud.uniapp

/**
 * An error handed to a JS fail callback.
 */
interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""
}
