<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/list.jspf" %>
</body>
</html>
