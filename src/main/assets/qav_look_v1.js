(function(){var B=window.QAVWebViewJsBridge;if(!B||window.__qavLook)return;window.__qavLook=1;
B.invoke('pageTo',{from:document.referrer||'',to:location.href});
window.addEventListener('hashchange',function(e){B.invoke('pageTo',{from:e.oldURL,to:e.newURL});});})();
