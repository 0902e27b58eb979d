// Stand-in of a script of the app server's script list (/api/ScriptSwitch/getScriptList): a floating button that scrolls back to the top.
// ==UserScript==
// @name         返回顶部
// @namespace    api.sdsd.site
// @description  页面滚动超过一屏时显示一个按钮，点一下回到顶部
// @version      1.0.1
// @match        *://*/*
// @run-at       document-end
// ==/UserScript==
(function () {
    if (window.top !== window || document.getElementById('gm-back-to-top')) return;
    GM_addStyle('#gm-back-to-top{position:fixed;right:16px;bottom:72px;width:40px;height:40px;border-radius:20px;'
        + 'background:rgba(0,0,0,.55);color:#fff;font-size:22px;line-height:40px;text-align:center;z-index:2147483647;display:none}');
    var button = document.createElement('div');
    button.id = 'gm-back-to-top';
    button.textContent = '↑';
    button.addEventListener('click', function () {
        window.scrollTo(0, 0);
    });
    document.body.appendChild(button);
    window.addEventListener('scroll', function () {
        button.style.display = window.pageYOffset > window.innerHeight ? 'block' : 'none';
    });
})();
