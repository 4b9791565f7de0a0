/*
 * Maps each captcha event to the text name it goes by on the script side. Each constant stores
 * that name at construction, and toString returns it. When the class loads, a static block fills
 * stringToEnum from those names, so fromString can turn a name received from the page back into a
 * constant by exact lookup.
 */
package com.dx.mobile.captcha;

import java.util.HashMap;
import java.util.Map;

public enum DXCaptchaEvent {
    /** captcha渲染事件 */
    DXCAPTCHA_RENDER("render"),
    /** captcha渲染前事件 */
    DXCAPTCHA_BEFORE_RENDER("before_render"),
    /** captcha渲染后事件 */
    DXCAPTCHA_AFTER_RENDER("after_render"),
    /** captcha准备就绪事件 */
    DXCAPTCHA_READY("ready"),
    /** captcha准备就绪前事件 */
    DXCAPTCHA_BEFORE_READY("before_ready"),
    /** captcha准备就绪后事件 */
    DXCAPTCHA_AFTER_READY("after_ready"),
    /** captcha加载失败事件 */
    DXCAPTCHA_LOADFAIL("loadFail"),
    /** captcha加载失败前事件 */
    DXCAPTCHA_BEFORE_LOADFAIL("before_loadFail"),
    /** captcha加载失败后事件 */
    DXCAPTCHA_AFTER_LOADFAIL("after_loadFail"),
    /** captcha渲染中事件 */
    DXCAPTCHA_RENDERLOADING("renderLoading"),
    /** captcha渲染前事件 */
    DXCAPTCHA_BEFORE_RENDERLOADINGL("before_renderLoading"),
    /** captcha渲染后事件 */
    DXCAPTCHA_AFTER_RENDERLOADING("after_renderLoading"),
    /** captcha拖拽开始事件 */
    DXCAPTCHA_DRAGSTART("dragStart"),
    /** captcha拖拽开始前事件 */
    DXCAPTCHA_BEFORE_DRAGSTART("before_dragStart"),
    /** captcha拖拽开始后事件 */
    DXCAPTCHA_AFTER_DRAGSTART("after_dragStart"),
    /** captcha拖拽进行中事件 */
    DXCAPTCHA_DRAGGING("dragging"),
    /** captcha拖拽进行中前事件 */
    DXCAPTCHA_BEFORE_DRAGGING("before_dragging"),
    /** captcha拖拽进行中后事件 */
    DXCAPTCHA_AFTER_DRAGGING("after_dragging"),
    /** captcha拖拽结束事件 */
    DXCAPTCHA_DRAGEND("dragEnd"),
    /** captcha拖拽结束前事件 */
    DXCAPTCHA_BEFORE_DRAGEND("before_dragEnd"),
    /** captcha拖拽结束后事件 */
    DXCAPTCHA_AFTER_DRAGEND("after_dragEnd"),
    /** captcha二次验证事件 */
    DXCAPTCHA_VERIFY("verify"),
    /** captcha二次验证前事件 */
    DXCAPTCHA_BEFORE_VERIFY("before_verify"),
    /** captcha二次验证后事件 */
    DXCAPTCHA_AFTER_VERIFY("after_verify"),
    /** captcha二次验证完成事件 */
    DXCAPTCHA_VERIFYDONE("verifyDone"),
    /** captcha二次验证完成前事件 */
    DXCAPTCHA_BEFORE_VERIFYDONE("before_verifyDone"),
    /** captcha二次验证完成后事件 */
    DXCAPTCHA_AFTER_VERIFYDONE("after_verifyDone"),
    /** captcha二次验证成功事件 */
    DXCAPTCHA_VERIFYSUCCESS("verifySuccess"),
    /** captcha二次验证成功前事件 */
    DXCAPTCHA_BEFORE_VERIFYSUCCESS("before_verifySuccess"),
    /** captcha二次验证成功后事件 */
    DXCAPTCHA_AFTER_VERIFYSUCCESS("after_verifySuccess"),
    /** captcha二次验证失败事件 */
    DXCAPTCHA_VERIFYFAIL("verifyFail"),
    /** captcha二次验证失败前事件 */
    DXCAPTCHA_BEFORE_VERIFYFAIL("before_verifyFail"),
    /** captcha二次验证失败后事件 */
    DXCAPTCHA_AFTER_VERIFYFAIL("after_verifyFail"),
    /** captcha服务端验证事件 */
    DXCAPTCHA_PASSBYSERVER("passByServer"),
    /** captcha服务端验证前事件 */
    DXCAPTCHA_BEFORE_PASSBYSERVER("before_passByServer"),
    /** captcha服务端验证后事件 */
    DXCAPTCHA_AFTER_PASSBYSERVER("after_passByServer"),
    /** captcha通过事件 */
    DXCAPTCHA_SUCCESS("success"),
    /** captcha通过失败事件 */
    DXCAPTCHA_FAIL("fail"),
    /** 图片加载太多事件 */
    DXCAPTCHA_LOADTOOMUCH("loadTooMuch"),
    /** 图片加载太多开始前事件 */
    DXCAPTCHA_BEFORE_LOADTOOMUCH("before_loadTooMuch"),
    /** 图片加载太多开始后事件 */
    DXCAPTCHA_AFTER_LOADTOOMUCH("after_loadTooMuch");

    /**
     * Holds the script-side name. The field is public and not final, yet stringToEnum is keyed by
     * the value it had at class load, so reassigning it later would break fromString for that
     * constant.
     */
    public String eventText;

    private DXCaptchaEvent(String eventText) {
        this.eventText = eventText;
    }

    public String getEventText() {
        return eventText;
    }

    /**
     * Returns the script-side name instead of the constant name, so DXCAPTCHA_DRAGEND prints as
     * "dragEnd". The static block relies on this to build its map keys.
     */
    public String toString() {
        return this.eventText;
    }

    /**
     * Enum constants are created before this field is initialized, so by the time the static block
     * runs, values() holds all 42 constants. Each name is distinct, so no entry overwrites
     * another.
     */
    public static final Map<String, DXCaptchaEvent> stringToEnum = new HashMap<String, DXCaptchaEvent>();
    static {
        for (DXCaptchaEvent event : values())
            stringToEnum.put(event.toString(), event);
    }

    /**
     * The match is exact and case-sensitive: "dragEnd" gives DXCAPTCHA_DRAGEND, while "dragend",
     * "" or null give null. Callers may therefore pass a null event on to listeners.
     */
    public static DXCaptchaEvent fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
