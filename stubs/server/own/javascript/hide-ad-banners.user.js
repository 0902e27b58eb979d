// Stand-in of a script of the app server's script list (/api/ScriptSwitch/getScriptList): hides the usual ad banners of a page.
// ==UserScript==
// @name         隐藏横幅广告
// @namespace    api.sdsd.site
// @description  隐藏页面中常见的横幅广告位，隐藏的个数记在脚本数据里
// @version      1.0.0
// @match        *://*/*
// @exclude      *://*.example/download/*
// @run-at       document-end
// ==/UserScript==
(function () {
    var selector = '[id^="ad-"],[id^="ad_"],[class^="ad-"],[class*=" ad-"],.adsbygoogle,iframe[src*="/pagead/"]';
    GM_addStyle(selector + '{display:none !important}');
    var hidden = document.querySelectorAll(selector).length;
    if (hidden > 0) {
        GM_setValue('hidden', GM_getValue('hidden', 0) + hidden);
        GM_log('hid ' + hidden + ' ad banners on ' + location.host);
    }
})();
