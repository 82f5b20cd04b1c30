/*
 * Describes the data block of a create-session reply: a nested Session plus logo, title and tutor
 * strings, with the two animation switches carried as Int values, all marked @Expose so Gson reads
 * them.
 */
package co.valmera.app.data.model.antmedia.createSessionRM

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose

data class CreateData(@Expose val session: Session,
                      @Expose val appLogo: String,
                      @Expose val isLogoAnimationEnabled: Int,
                      @Expose val isTextAnimationEnabled: Int,
                      @Expose val title: String,
                      @Expose val tittle: String,
                      @Expose val tutorLogo: String,
                      @Expose val tutorName: String) : BaseResponseModel()
