(function(){var B=window.QAVWebViewJsBridge;if(!B||window.QAV)return;
function text(el){return String(el.innerText||el.value||'').replace(/\s+/g,' ').trim().slice(0,100);}
document.addEventListener('click',function(e){var el=e.target;if(!el||!el.tagName)return;
B.invoke('onViewAction',{page:location.href,textInfo:document.title,viewId:el.id||'',viewName:el.tagName,fromType:'click',texts:[text(el)]});},true);
window.QAV={set:function(cmd,json){B.invoke('set',{cmd:cmd,json:typeof json==='string'?json:JSON.stringify(json)});},
hybrid:function(){B.invoke('hybrid',{args:[].slice.call(arguments)});}};})();
