/*
 * Four named constants with no fields or behaviour of their own.
 */
package com.ixlevex.hnm.dao.db;

public enum EbbinghausLine {

    EbbinghausLineWordSound,
    EbbinghausLineWordCard,
    EbbinghausLineWordSpell,
    EbbinghausLineHuiben;

}
