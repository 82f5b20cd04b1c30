package co.valmera.app.data.model.base

/**
 * A toolbar item's coach mark; no field of it is read yet.
 */
class CoachMark
