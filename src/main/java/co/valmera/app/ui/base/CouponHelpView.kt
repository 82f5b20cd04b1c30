/*
 * Adds nothing to MvpView; its screens get only loading and error display.
 */
package co.valmera.app.ui.base

interface CouponHelpView : MvpView
