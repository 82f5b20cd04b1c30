package co.valmera.app.data.model.dynamiccards.Fixed

/**
 * The student's subscription summary that the home hands to its grow tab.
 */
class FixedModel
