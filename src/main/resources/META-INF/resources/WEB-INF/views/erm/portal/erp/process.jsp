<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/process.jspf" %>
</body>
</html>
